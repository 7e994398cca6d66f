package com.cynolio.jobs.teams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cynolio.service.entity.TeamClub;
import com.cynolio.service.response.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Team clubs (T9): TeamClubAdd/Edit/List as they call the repository, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TeamClubTest extends TeamsStandIn {

    @Before
    public void setUp() {
        start();
    }

    @Test
    public void aClubIsAddedEditedListedAndDeleted() throws Exception {
        long tid = ownTeamWithNewMember(mobile());
        Result<TeamClub> club = await(teams().updateTeamSetting(tid, "Chess", "chess.png", "play", "https://games.example/chess"));
        assertTrue("add failed: " + club.getCode(), club.isSuccess());
        long id = club.getData().getId();
        assertEquals("Chess 2", await(teams().updateMemberSetting(tid, id, "Chess 2", "chess.png", "play",
                "https://games.example/chess")).getData().getTitle());

        assertTrue(await(teams().fetchTeamSettings(tid)).isSuccess());
        List<TeamClub> listed = await(teams().getTeamSettings(tid));
        assertEquals(1, listed.size());
        assertEquals("Chess 2", listed.get(0).getTitle());
        assertEquals("https://games.example/chess", listed.get(0).getUrl());

        assertTrue(await(teams().setMemberFlag(tid, id)).isSuccess());
        assertTrue(await(teams().fetchTeamSettings(tid)).isSuccess());
        assertTrue(await(teams().getTeamSettings(tid)).isEmpty());
    }
}
