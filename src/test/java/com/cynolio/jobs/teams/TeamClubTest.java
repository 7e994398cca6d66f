/*
 * Exercises team clubs and their game pages against the backend, using the TeamsStandIn base for
 * start-up, owned teams, member ids and waiting. One test adds, edits, lists and removes a club
 * through the team repository. Another shares a club's game page to a member who is no friend and
 * expects the send-failed toast. A third records and plays back voice through the page's JsApi
 * bridge. The private openGame helper builds a new team with a member and opens its club page for
 * the last two tests.
 */
package com.cynolio.jobs.teams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;

import com.cynolio.R;
import com.cynolio.activity.GameWebViewActivity;
import com.cynolio.service.entity.msg.SessionType;
import com.cynolio.service.entity.TeamClub;
import com.cynolio.service.model.ActionRequest;
import com.cynolio.service.model.SelectionModel;
import com.cynolio.service.picker.PickerIntents;
import com.cynolio.service.response.Result;
import com.cynolio.start.StandIn;
import com.cynolio.webview.BaseWebView;
import com.cynolio.webview.JsApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Team clubs (T9): TeamClubAdd/Edit/List as they call the repository, against the stand-in; a club's game (B2) and
 * its page's voice bridge (B5).
 */
@RunWith(RobolectricTestRunner.class)
public class TeamClubTest extends TeamsStandIn {

    @Before
    public void setUp() {
        // Runs the base class's setup before each test.
        start();
    }

    @Test
    public void aClubIsAddedEditedListedAndDeleted() throws Exception {
        long tid = ownTeamWithNewMember(mobile());
        // updateTeamSetting adds the club and returns it with its new id.
        Result<TeamClub> club = await(teams().updateTeamSetting(tid, "Chess", "chess.png", "play", "https://games.example/chess"));
        assertTrue("add failed: " + club.getCode(), club.isSuccess());
        long id = club.getData().getId();
        // updateMemberSetting edits the club with that id and returns the new title.
        assertEquals("Chess 2", await(teams().updateMemberSetting(tid, id, "Chess 2", "chess.png", "play",
                "https://games.example/chess")).getData().getTitle());

        // The club list is fetched from the server first; getTeamSettings then reads the refreshed
        // local list.
        assertTrue(await(teams().fetchTeamSettings(tid)).isSuccess());
        List<TeamClub> listed = await(teams().getTeamSettings(tid));
        assertEquals(1, listed.size());
        assertEquals("Chess 2", listed.get(0).getTitle());
        assertEquals("https://games.example/chess", listed.get(0).getUrl());

        // setMemberFlag removes the club, so a fresh fetch must leave the list empty.
        assertTrue(await(teams().setMemberFlag(tid, id)).isSuccess());
        assertTrue(await(teams().fetchTeamSettings(tid)).isSuccess());
        assertTrue(await(teams().getTeamSettings(tid)).isEmpty());
    }

    /** B2: sharing a game to someone who is no friend fails, and the toast says so instead of 已分享. */
    @Test
    public void aGameSharedToSomeoneWhoIsNoFriendSaysTheSendFailed() throws Exception {
        Activity game = openGame();
        game.findViewById(R.id.game_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_layout).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(game).getNextStartedActivityForResult();
        // The member is chosen as a one-to-one session (type C), the same way the picker would
        // return them.
        SelectionModel.SessionKey member = new SelectionModel.SessionKey(uid.get("Member"), SessionType.C);
        // The picker's result is handed to the game screen directly, as if the member had been
        // chosen there.
        shadowOf(game).receiveResult(ask.intent, Activity.RESULT_OK, PickerIntents.bizIntent(ActionRequest.sendTeamCard(
                List.of(member), Map.of(member, new SelectionModel.SelectionExtra("", "Member")))));
        // Confirming the share dialog sends the card; the send fails because the member is no
        // friend.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(game.getString(R.string.message_send_fail), ShadowToast.getTextOfLatestToast());
    }

    /** B5: a recording that the page plays without a volume plays at full volume, not muted. */
    @Test
    public void aRecordingThePagePlaysWithoutAVolumeIsHeard() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Each media source reports 2000 ms of audio with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        MediaPlayer[] played = new MediaPlayer[1];
        // Keeps the player the app creates, so its state and volume can be read.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = player);
        BaseWebView page = StandIn.find(openGame().getWindow().getDecorView(), BaseWebView.class);
        // Calls go straight to the Java object the page registers as "JsApi", with no JavaScript
        // run.
        JsApi api = (JsApi) shadowOf(page).getJavascriptInterface("JsApi");
        api.call("{\"methodName\":\"startRecord\",\"data\":{},\"callbackId\":\"cb_1\"}");
        // Records for 1.5 s so there is audio to stop.
        StandIn.pause(1500);
        api.call("{\"methodName\":\"stopRecord\",\"data\":{},\"callbackId\":\"cb_2\"}");
        // Pulls the localId out of the JavaScript sent back to callback cb_2.
        Matcher answer = Pattern.compile("cb_2\\(.*\"localId\":\"([^\"]+)\"").matcher("");
        // The matcher is reset on each poll against the latest evaluated script; String.valueOf
        // turns a missing one into "null", which does not match.
        until(() -> answer.reset(String.valueOf(shadowOf(page).getLastEvaluatedJavascript())).find());
        api.call("{\"methodName\":\"playVoice\",\"data\":{\"localId\":\"" + answer.group(1) + "\"},\"callbackId\":\"cb_3\"}");
        until(() -> played[0] != null && played[0].isPlaying());
        // A left volume of exactly 1.0 means full volume, not muted.
        assertEquals(1f, shadowOf(played[0]).getLeftVolume(), 0f);
    }

    /** A signed-in owner's new club, opened as the team chat's club popup opens it. */
    private Activity openGame() throws Exception {
        // The new team gets a member, so the share test has someone to pick.
        long tid = ownTeamWithNewMember(mobile());
        // The club's URL is about:blank, so the page loads nothing from the network.
        TeamClub club = await(teams().updateTeamSetting(tid, "Chess", "chess.png", "play", "about:blank")).getData();
        // The club goes in under the "data" extra, the form the club popup is described as using.
        return StandIn.open(new Intent(RuntimeEnvironment.getApplication(), GameWebViewActivity.class).putExtra("data", club));
    }
}
