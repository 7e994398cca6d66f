package com.cynolio.jobs.teams;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.cynolio.R;
import com.cynolio.base.BaseApplication;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.entity.TeamMember;
import com.cynolio.service.response.Result;
import com.cynolio.service.viewmodel.ContactViewModel;
import com.cynolio.team.ui.TeamMemberSearchFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** An owner runs a team (T2, T5, T6, T10, T11) as the team screens call the repository, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class TeamManageTest extends TeamsStandIn {

    @Before
    public void setUp() {
        start();
    }

    @Test
    public void renamedTeamIsStoredAndFoundBySearch() throws Exception {
        long tid = ownTeamWithNewMember(mobile());
        assertTrue(await(teams().updateTeamInfo(tid, "Renamed", "about us", null, null)).isSuccess());
        TeamInfo stored = db().getTeamDao().getTeamSync(tid);
        assertEquals("Renamed", stored.getName());
        assertEquals("about us", stored.getIntro());

        ContactViewModel vm = new ContactViewModel(RuntimeEnvironment.getApplication());
        assertEquals(tid, await(vm.searchTeams("renam")).get(0).getTid());
        assertTrue(await(vm.searchTeams("")).isEmpty());
    }

    @Test
    public void aMemberIsAddedThenMuted() throws Exception {
        long c = signUpAndLeave(mobile());
        long tid = ownTeamWithNewMember(mobile());
        Result<List<TeamMember>> added = await(teams().fetchTeamMembers(tid, new ArrayList<>(asList(c))));
        assertTrue("add failed: " + added.getCode(), added.isSuccess());
        assertEquals(c, added.getData().get(0).getUid());

        Result<List<TeamMember>> muted = await(teams().fetchTeamMembersWithFlag(tid, true, asList(c)));
        assertTrue("mute failed: " + muted.getCode(), muted.isSuccess());
        assertTrue(muted.getData().get(0).getMuteTime() > System.currentTimeMillis());
    }

    @Test
    public void teamMuteFollowsTheServersBits() throws Exception {
        long tid = ownTeamWithNewMember(mobile());
        assertTrue(await(teams().setTeamMute(tid, true)));
        long bits = db().getTeamDao().getTeamSync(tid).getBits();
        assertTrue(bits != 0);
        assertTrue(await(teams().setTeamMute(tid, false)));
        assertEquals(0, db().getTeamDao().getTeamSync(tid).getBits());
    }

    @Test
    public void memberSearchFiltersTheTeamsMembersLocally() throws Exception {
        long tid = ownTeamWithNewMember(mobile());
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, TeamMemberSearchFragment.newInstance(tid)).commitNow();
        SearchView search = host.findViewById(R.id.search_view);
        RecyclerView list = host.findViewById(R.id.recycler_view);
        pause();

        search.setQuery("Memb", false);
        until(() -> list.getAdapter().getItemCount() == 1);
        search.setQuery("nobody", false);
        until(() -> list.getAdapter().getItemCount() == 0);
    }
}
