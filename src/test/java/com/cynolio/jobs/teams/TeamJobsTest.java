package com.cynolio.jobs.teams;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;
import android.widget.EditText;

import com.cynolio.R;
import com.cynolio.activity.TeamApplyActivity;
import com.cynolio.service.entity.FriendSource;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.TeamApply;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.entity.TeamMember;
import com.cynolio.service.entity.msg.SessionType;
import com.cynolio.service.message.MessageFactory;
import com.cynolio.service.model.ActionRequest;
import com.cynolio.service.model.QrCodeType;
import com.cynolio.service.picker.PickerIntents;
import com.cynolio.service.response.Result;
import com.cynolio.service.viewmodel.ContactViewModel;
import com.cynolio.start.OtherPhone;
import com.cynolio.start.StandIn;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Making, joining and ending teams (T1, T4, T7/T12, T8, T10, T13), each seen by the next person who logs in. */
@RunWith(RobolectricTestRunner.class)
public class TeamJobsTest extends TeamsStandIn {

    @Before
    public void setUp() {
        // Every helper relies on the service this sets, so start() must run before any test body.
        start();
    }

    @Test
    public void createdTeamIsStoredAndReachesAMember() throws Exception {
        // Bea's mobile is kept so she can log in again later; signUpAndLeave registers her under
        // the nick "Member" and signs her out.
        String bea = mobile();
        long b = signUpAndLeave(bea), c = signUpAndLeave(mobile());
        signIn(mobile(), "Ann");
        Result<TeamInfo> created = await(new ContactViewModel(RuntimeEnvironment.getApplication())
                .createTeam(asList(b, c), "Hikers", null));
        assertTrue("create failed: " + created.getCode(), created.isSuccess());
        long tid = created.getData().getTid();
        assertEquals("Hikers", db().getTeamDao().getTeamSync(tid).getName());
        // Three counts Ann as the creator plus b and c, so the creator is stored as an active
        // member.
        assertEquals(3, db().getTeamMemberDao().countActiveMembers(tid));
        leave();

        // The mobile is already registered, so signIn takes the login branch and never uses the
        // null nick.
        signIn(bea, null);
        // The team arrives through the login's sync, not at once, so a single read here could
        // still find nothing.
        until(() -> db().getTeamDao().getTeamSync(tid) != null);
        assertEquals("Hikers", db().getTeamDao().getTeamSync(tid).getName());
    }

    @Test
    public void aTeamMessageReachesAMembersDatabase() throws Exception {
        String bea = mobile();
        long b = signUpAndLeave(bea);
        signIn(mobile(), "Ann");
        // fetchTeams is the repository call that creates a team; here it makes a team of Ann and
        // Bea.
        long tid = await(teams().fetchTeams(asList(b), "Talk", null)).getData().getTid();
        Message2 hello = MessageFactory.createTextMessage(tid, SessionType.T, "hello team");
        assertTrue(await(service.getMessageRepo().sendMessage(hello)).isSuccess());
        leave();

        signIn(bea, null);
        // The message is looked up by the uuid of the sender's own object, under the session type
        // string "T".
        until(() -> db().getMessageDao().getMessageByUuid(tid, "T", hello.getUuid()) != null);
        assertEquals("hello team", db().getMessageDao().getMessageByUuid(tid, "T", hello.getUuid()).getContent());
    }

    /**
     * T4: "@" in a team chat picks a member, whose name (not her picture's address) goes into the input; the sent
     * message carries the mention.
     */
    @Test
    public void aMentionPicksTheMemberAndTheMessageCarriesIt() throws Exception {
        // Bea and Cal are signed up through the screens and then added by Ann, who stays signed in
        // on this main screen.
        Activity home = ownerWithFriends("Ann", "Bea", "Cal");
        // Bea sets a picture on her other phone
        OtherPhone beasPhone = OtherPhone.of(mobile.get("Bea"), "Bea");
        // Bea's picture is set from a separate connection, which is closed before Ann starts the
        // group.
        beasPhone.ask("/user/update", "{\"userInfo\":{\"icon\":\"https://img.example/bea.png\"}}");
        beasPhone.closeBlocking();
        Activity chat = startGroup(home, "Hikers", "Bea", "Cal");
        // The team chat carries the team id in its "account" extra.
        long tid = chat.getIntent().getLongExtra("account", 0);
        EditText input = chat.findViewById(R.id.editTextMessage);
        input.getText().append("hi ");
        // The "@" is appended on its own, and the picker request it starts is what the next line
        // peeks at.
        input.getText().append("@");
        // the picker's cap is the member list's 500, not the team id; one pick is enough for 确定
        assertEquals(500, ((ActionRequest.BaseAction) PickerIntents.getBiz(
                shadowOf(chat).peekNextStartedActivityForResult().intent)).getParams().getFirstCode());
        pick(chat, "Bea");
        // The mention is the name plus a trailing space, not a picture address.
        assertEquals("hi @Bea ", input.getText().toString());
        chat.findViewById(R.id.buttonSendMessage).performClick();
        StandIn.pause(1000);
        switchTo("Bea");
        until(() -> db().getMessageDao().getLatestMessage(tid, "T") != null
                && "hi @Bea ".equals(db().getMessageDao().getLatestMessage(tid, "T").getContent()));
        JsonObject mention = JsonParser.parseString(db().getMessageDao().getLatestMessage(tid, "T").getAttach())
                .getAsJsonObject();
        // The attach JSON's "uids" array holds Bea's uid alone.
        assertEquals("[" + uid.get("Bea") + "]", mention.get("uids").toString());
    }

    /** M9: "+" → 名片 in a chat picks a friend, asks to confirm, and sends a card that shows the friend's number. */
    @Test
    public void aSentCardShowsTheFriendsNumber() throws Exception {
        Activity chat = startGroup(ownerWithFriends("Ann", "Bea", "Cal"), "Hikers", "Bea", "Cal");
        chat.findViewById(R.id.more_function).performClick();
        StandIn.tap(chat.findViewById(R.id.actionsLayout), chat.getString(R.string.input_panel_card));
        pick(chat, "Cal");
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // The card shows the number with the same "+86-" prefix that signIn sends.
        until(() -> StandIn.withText(chat.getWindow().getDecorView(), "+86-" + mobile.get("Cal")) != null);
    }

    @Test
    public void aStrangerJoinsByCardAndAnotherByQr() throws Exception {
        // The owner stays signed in as the owner of a two-person team, Ann plus "Member".
        long tid = ownTeamWithNewMember(mobile());
        // Ann's uid is captured now, while she is signed in, because Dan's card join names her as
        // its source.
        long a = service.getCurrentUserId();
        // The QR string is made while the owner is signed in; Eve later joins with it.
        String qr = await(service.getMiscRepo().createQrCodeLive(QrCodeType.TEAM, tid)).getData();
        leave();

        long d = signIn(mobile(), "Dan");
        // Joining by card adds Dan directly, with no request for Ann to accept.
        assertTrue(await(teams().fetchTeamWithMembersBySource(tid, a, FriendSource.CARD)).isSuccess());
        assertEquals(tid, db().getTeamDao().getTeamSync(tid).getTid());
        assertEquals(d, await(db().getTeamMemberDao().observeMember(tid, d)).getUid());
        leave();

        signIn(mobile(), "Eve");
        Result<Pair<TeamInfo, List<TeamMember>>> joined = await(teams().fetchTeamWithMembersByName(qr));
        assertTrue("join by QR failed: " + joined.getCode(), joined.isSuccess());
        assertEquals(tid, db().getTeamDao().getTeamSync(tid).getTid());
        // Four members: Ann, Member, Dan and Eve.
        assertEquals(4, db().getTeamMemberDao().countActiveMembers(tid));
    }

    @Test
    public void aJoinApplyReachesTheOwnersApplyList() throws Exception {
        String ann = mobile();
        long tid = ownTeamWithNewMember(ann);
        leave();

        signIn(mobile(), "Dan");
        // Unlike the card join above, applying only files a request; Dan is not added.
        assertTrue(await(teams().applyJoinTeam(tid, "let me in", FriendSource.CARD, null)).isSuccess());
        leave();

        signIn(ann, null);
        // Dan is the only applier, so once the list fills, its first entry must be his.
        until(() -> !await(teams().getRecentApplies()).isEmpty());
        assertEquals("let me in", await(teams().getRecentApplies()).get(0).getMsg());
    }

    /** T7: of two join requests, the owner accepts one in the request list; the other stays open to accept. */
    @Test
    public void acceptingOneJoinRequestLeavesTheOtherOpen() throws Exception {
        String ann = mobile();
        long tid = ownTeamWithNewMember(ann);
        leave();
        for (String nick : asList("Dan", "Eve")) {
            // signIn does not fill the uid map, so it is filled here for agreed() to match
            // appliers.
            uid.put(nick, signIn(mobile(), nick));
            assertTrue(await(teams().applyJoinTeam(tid, "let me in", FriendSource.CARD, null)).isSuccess());
            leave();
        }

        signIn(ann, null);
        Activity requests = StandIn.open(new Intent(RuntimeEnvironment.getApplication(), TeamApplyActivity.class));
        until(() -> StandIn.withText(requests.findViewById(R.id.recycler_view), "Dan") != null);
        StandIn.row(requests.findViewById(R.id.recycler_view), "Dan").findViewById(R.id.accept).performClick();
        // An agree state of 1 means the request was accepted; Eve's stays at 0 because only Dan's
        // row was tapped.
        until(() -> agreed(tid, "Dan") == 1);
        assertEquals(0, agreed(tid, "Eve"));
    }

    /** The agree state of this applier's request to join the team. */
    private int agreed(long tid, String nick) throws Exception {
        // Both the team and the applier must match. With no match it throws, so a missing request
        // fails the test instead of reading as not agreed.
        for (TeamApply apply : await(teams().getRecentApplies())) {
            if (apply.getTid() == tid && apply.getApplierUserInfo().getUid() == uid.get(nick)) {
                return apply.getAgree();
            }
        }
        throw new AssertionError("no request of " + nick);
    }

    @Test
    public void dismissedTeamIsGoneAndCanNoLongerBeJoined() throws Exception {
        long tid = ownTeamWithNewMember(mobile());
        long a = service.getCurrentUserId();
        // The owner's quit is expected to dismiss the team, which the next line checks by its
        // absence from the local database.
        assertTrue(await(teams().quitTeam(tid)).isSuccess());
        assertNull(db().getTeamDao().getTeamSync(tid));
        leave();

        signIn(mobile(), "Dan");
        // Joining by card now fails, and the failed join stores no team locally.
        assertFalse(await(teams().fetchTeamWithMembersBySource(tid, a, FriendSource.CARD)).isSuccess());
        assertNull(db().getTeamDao().getTeamSync(tid));
    }
}
