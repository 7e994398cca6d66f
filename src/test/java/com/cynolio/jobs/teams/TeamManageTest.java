package com.cynolio.jobs.teams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cynolio.R;
import com.cynolio.activity.GlobalSearchActivity;
import com.cynolio.activity.PickBizActivity;
import com.cynolio.activity.TeamsActivity;
import com.cynolio.adapter.MainTabPagerAdapter;
import com.cynolio.friends.MessageListFragment;
import com.cynolio.msg.P2PMessageActivity;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.start.StandIn;
import com.cynolio.team.ui.TeamListFragment;
import com.cynolio.team.ui.TeamSearchFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * An owner runs a team (T2, T5, T6, T10, T11) and searches (S1, S2) against the stand-in: the list, search, picker
 * and member screens as a person reaches them from the main screen; rename and the team's mute as those screens call
 * the repository.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamManageTest extends TeamsStandIn {

    @Before
    public void setUp() {
        start();
    }

    @Test
    public void renamedTeamIsStored() throws Exception {
        long tid = ownTeamWithNewMember(mobile());
        assertTrue(await(teams().updateTeamInfo(tid, "Renamed", "about us", null, null)).isSuccess());
        TeamInfo stored = db().getTeamDao().getTeamSync(tid);
        assertEquals("Renamed", stored.getName());
        assertEquals("about us", stored.getIntro());
    }

    /** T2: contacts tab, 群聊, the search row: the team search finds the team by what is typed; back shows the list. */
    @Test
    public void teamSearchFindsTheTypedTeam() throws Exception {
        Activity home = ownerWithFriends("Ann", "Bea", "Cal");
        startGroup(home, "Hikers", "Bea", "Cal");
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(MainTabPagerAdapter.TabType.CONTACT.index).select();
        StandIn.tap(home.findViewById(R.id.home_view_pager), home.getString(R.string.feature_navi_teams));
        FragmentActivity teams = (FragmentActivity) StandIn.open(TeamsActivity.class);
        until(() -> teams.findViewById(R.id.search_src_text) != null);
        StandIn.touch(teams.findViewById(R.id.search_src_text));
        until(() -> shown(teams) instanceof TeamSearchFragment);
        ((SearchView) teams.findViewById(R.id.search_view)).setQuery("hik", false);
        until(() -> StandIn.withText(teams.findViewById(R.id.recycler_view), "Hikers") != null);
        teams.onBackPressed();
        until(() -> shown(teams) instanceof TeamListFragment);
    }

    /**
     * S2: 发起群聊's search row opens the friend search; a miss shows 无搜索结果, a hit is highlighted, and once picked it
     * shows checked there and back in the list, where an open row shows no mark.
     */
    @Test
    public void pickerSearchPicksTheFoundFriend() throws Exception {
        Activity home = ownerWithFriends("Ann", "Bea", "Dan");
        StandIn.page(home, MainTabPagerAdapter.TabType.MSG, MessageListFragment.class).findViewById(R.id.right_action)
                .performClick();
        StandIn.tap(popup(), home.getString(R.string.pick_biz_start_team_talk));
        FragmentActivity picker = (FragmentActivity) StandIn.open(PickBizActivity.class);
        Fragment list = (Fragment) shown(picker);
        until(() -> StandIn.withText(list.getView(), "Dan") != null);
        StandIn.touch(list.getView().findViewById(R.id.search_src_text));
        until(() -> shown(picker) != list);
        View found = ((Fragment) shown(picker)).getView();
        SearchView box = found.findViewById(R.id.search_view);
        box.setQuery("zzz", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        until(() -> StandIn.withText(found, "无搜索结果") != null);
        box.setQuery("Da", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        until(() -> StandIn.withText(found, "Dan") != null);
        Spanned dan = new SpannableString(((TextView) StandIn.withText(found, "Dan")).getText());
        assertEquals(1, dan.getSpans(0, 2, ForegroundColorSpan.class).length);
        StandIn.tap(found, "Dan");
        until(() -> (picker.getString(R.string.sure) + "(1)").contentEquals(((TextView) picker.findViewById(R.id.done)).getText()));
        // Dan's is the one row found
        Drawable mark = ((ImageView) found.findViewById(R.id.picked)).getDrawable();
        assertEquals(R.drawable.icon_global_checked, mark == null ? 0 : shadowOf(mark).getCreatedFromResId());
        picker.onBackPressed();
        until(() -> shown(picker) == list);
        for (String name : new String[]{"Dan", "Bea"}) {
            View row = StandIn.row(list.getView(), name);
            mark = ((ImageView) row.findViewById(R.id.picked)).getDrawable();
            assertEquals(name, name.equals("Dan") ? R.drawable.icon_global_checked : 0,
                    mark == null ? 0 : shadowOf(mark).getCreatedFromResId());
        }
    }

    /**
     * S1: the messages tab's search row: a friend's letters list 联系人 and the friend, whose row opens the 1:1 chat;
     * a team's name lists 群聊 and the team.
     */
    @Test
    public void globalSearchFindsFriendsAndTeams() throws Exception {
        Activity home = ownerWithFriends("Ann", "Bea", "Cal");
        startGroup(home, "Hikers", "Bea", "Cal");
        StandIn.page(home, MainTabPagerAdapter.TabType.MSG, MessageListFragment.class).findViewById(R.id.search_item)
                .performClick();
        Activity search = StandIn.open(GlobalSearchActivity.class);
        View results = search.findViewById(R.id.recycler_view);
        SearchView box = search.findViewById(R.id.search_view);
        box.setQuery("Be", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        until(() -> StandIn.withText(results, "Bea") != null);
        assertNotNull(StandIn.withText(results, search.getString(R.string.global_search_group_friend_header)));
        StandIn.tap(results, "Bea");
        assertEquals((long) uid.get("Bea"), StandIn.started(P2PMessageActivity.class).getLongExtra("account", 0));
        box.setQuery("Hik", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        until(() -> StandIn.withText(results, "Hikers") != null);
        assertNotNull(StandIn.withText(results, search.getString(R.string.global_search_group_team_header)));
        assertNull(StandIn.withText(results, "Bea"));
    }

    /**
     * T6: the member list's "添加成员" shows the members as already in the team (a tap on Bea picks nothing) and adds
     * the two friends picked, for every member.
     */
    @Test
    public void addMemberAddsThePickedFriendsForEveryMember() throws Exception {
        // one letter's friends, so that the picker shows them all at once
        Activity chat = startGroup(ownerWithFriends("Ann", "Bea", "Ben", "Bob", "Bud"), "Hikers", "Bea", "Ben");
        long tid = chat.getIntent().getLongExtra("account", 0);
        Activity list = members(chat);
        // the menu opened once the list shows the members, as a person sees them
        until(() -> StandIn.withText(list.findViewById(R.id.team_member_grid_view), "Ben") != null);
        menu(list, "添加成员");
        Activity picker = pick(list, "Bea", "Bob", "Bud");
        assertEquals(list.getString(R.string.sure) + "(2)", ((TextView) picker.findViewById(R.id.done)).getText().toString());
        until(() -> db().getTeamMemberDao().countActiveMembers(tid) == 5);
        switchTo("Bea");
        until(() -> db().getTeamMemberDao().countActiveMembers(tid) == 5);
    }

    /** T6: the menu offers remove, mute and add; "禁言成员" confirms the two picked by name, and both show 禁言中. */
    @Test
    public void muteMembersConfirmsTheirNamesAndTagsThem() throws Exception {
        Activity list = members(startGroup(ownerWithFriends("Ann", "Bea", "Cal"), "Hikers", "Bea", "Cal"));
        View rows = list.findViewById(R.id.team_member_grid_view);
        list.findViewById(R.id.right_action).performClick();
        assertEquals("[" + list.getString(R.string.pick_biz_remove_team_member) + ", 禁言成员, 添加成员]", texts(popup()));
        StandIn.tap(popup(), "禁言成员");
        pick(list, "Bea", "Cal");
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(StandIn.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                list.getString(R.string.mute_member_tips, "Bea,Cal")));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        until(() -> texts(rows).equals("[群主/管理员, Ann, 群主, B, Bea, 禁言中, C, Cal, 禁言中]"));
    }

    /** T6: the member list's "移出群成员" removes the picked member, for the other members too. */
    @Test
    public void removeMemberRemovesThePickedMemberForEveryone() throws Exception {
        Activity chat = startGroup(ownerWithFriends("Ann", "Bea", "Cal"), "Hikers", "Bea", "Cal");
        long tid = chat.getIntent().getLongExtra("account", 0);
        Activity list = members(chat);
        View rows = list.findViewById(R.id.team_member_grid_view);
        menu(list, list.getString(R.string.pick_biz_remove_team_member));
        pick(list, "Bea");
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        until(() -> StandIn.withText(rows, "Cal") != null && StandIn.withText(rows, "Bea") == null);
        switchTo("Cal");
        until(() -> db().getTeamMemberDao().countActiveMembers(tid) == 2);
    }

    /** The owner carries the owner tag in the pinned group above the members, who carry none. */
    @Test
    public void theOwnerIsTaggedAndPinnedAboveTheMembers() throws Exception {
        Activity list = members(startGroup(ownerWithFriends("Ann", "Bea", "Cal"), "Hikers", "Bea", "Cal"));
        View rows = list.findViewById(R.id.team_member_grid_view);
        until(() -> StandIn.withText(rows, "Cal") != null && StandIn.withText(rows, "Ann") != null);
        assertEquals("[群主/管理员, Ann, 群主, B, Bea, C, Cal]", texts(rows));
    }

    /** T11: the member list's search bar finds the owner in the pinned group as well as the members. */
    @Test
    public void memberSearchFindsThePinnedOwner() throws Exception {
        Activity list = members(startGroup(ownerWithFriends("Ann", "Bea", "Cal"), "Hikers", "Bea", "Cal"));
        View rows = list.findViewById(R.id.team_member_grid_view);
        until(() -> StandIn.withText(rows, "Cal") != null);
        ((SearchView) rows.findViewById(R.id.search)).setQuery("an", false);
        until(() -> StandIn.withText(rows, "Cal") == null);
        assertEquals("[群主/管理员, Ann, 群主]", texts(rows));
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

    /** The member list's menu item with this text. */
    private static void menu(Activity list, String item) throws Exception {
        list.findViewById(R.id.right_action).performClick();
        StandIn.tap(popup(), item);
    }

    private static Object shown(FragmentActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The texts the rows show, in order (not the typed search). */
    private static String texts(View in) {
        List<String> out = new ArrayList<>();
        collect(in, out);
        return out.toString();
    }

    private static void collect(View in, List<String> out) {
        if (in instanceof TextView && !(in instanceof EditText) && in.isShown()
                && ((TextView) in).getText().length() > 0) {
            out.add(((TextView) in).getText().toString());
        }
        if (in instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) in).getChildCount(); i++) {
                collect(((ViewGroup) in).getChildAt(i), out);
            }
        }
    }
}
