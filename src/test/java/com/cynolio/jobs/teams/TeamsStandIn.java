package com.cynolio.jobs.teams;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.LiveData;

import com.cynolio.R;
import com.cynolio.activity.PickBizActivity;
import com.cynolio.activity.TeamMemberListActivity;
import com.cynolio.activity.TeamSettingActivity;
import com.cynolio.adapter.MainTabPagerAdapter;
import com.cynolio.friends.MessageListFragment;
import com.cynolio.msg.TeamMessageActivity;
import com.cynolio.service.db.UserDatabase;
import com.cynolio.service.entity.ContactInfo;
import com.cynolio.service.entity.FriendSource;
import com.cynolio.service.entity.LoginSession;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.model.SmsScene;
import com.cynolio.service.repo.AuthRepo;
import com.cynolio.service.repo.TeamRepo;
import com.cynolio.service.response.Result;
import com.cynolio.service.session.ServiceManager;
import com.cynolio.service.stomp.login.LoginType;
import com.cynolio.service.viewmodel.FriendViewModel;
import com.cynolio.start.StandIn;
import com.cynolio.trust.HomeFragment;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The people of the team tests against the stand-in (com.cynolio.start.StandIn): users signed up through the login
 * screens and made friends, a group started from the messages tab, the screens it opens and the pickers they ask;
 * also sign-in through the repository and a team made as the picker makes it, for the jobs whose screens are not
 * driven here.
 */
abstract class TeamsStandIn {
    ServiceManager service;
    /** The uid and the mobile of each user signed up by nick. */
    final Map<String, Long> uid = new HashMap<>();
    final Map<String, String> mobile = new HashMap<>();

    void start() {
        StandIn.requireRunning();
        service = ServiceManager.getInstance();
    }

    @After
    public void close() {
        StandIn.closeAll();
    }

    TeamRepo teams() {
        return service.getTeamRepo();
    }

    UserDatabase db() {
        return service.getDatabase();
    }

    /**
     * Each friend signs up through the login screens and out in turn, then the owner signs up and adds them as
     * friends through the stand-in; returns the owner's main screen.
     */
    Activity ownerWithFriends(String owner, String... friends) throws Exception {
        for (String nick : friends) {
            signUp(nick);
            StandIn.signOut();
        }
        Activity home = signUp(owner);
        FriendViewModel friendModel = new FriendViewModel(RuntimeEnvironment.getApplication());
        List<Long> uids = new ArrayList<>();
        for (String nick : friends) {
            assertTrue(await(friendModel.addFriend(uid.get(nick), "", FriendSource.CARD, null)).isSuccess());
            uids.add(uid.get(nick));
        }
        until(() -> db().getFriendDao().findFriendsSync(uids).size() == uids.size());
        return home;
    }

    /** A new user through the login screens, known by its nick. */
    Activity signUp(String nick) throws Exception {
        mobile.put(nick, StandIn.newMobile());
        Activity home = StandIn.signUp(mobile.get(nick), nick);
        uid.put(nick, service.getCurrentUserId());
        return home;
    }

    /** Closes the screens, logs out, and logs a user signed up before in through the login screens. */
    Activity switchTo(String nick) throws Exception {
        StandIn.closeAll();
        StandIn.signOut();
        Activity welcome = StandIn.launch();
        StandIn.typeCode(welcome, StandIn.askCode(welcome, mobile.get(nick)));
        until(() -> StandIn.shown(welcome) instanceof HomeFragment);
        return welcome;
    }

    /** Messages tab, "+", start a group: the friends picked, the name typed; returns the new team's chat. */
    Activity startGroup(Activity home, String name, String... friends) throws Exception {
        StandIn.page(home, MainTabPagerAdapter.TabType.MSG, MessageListFragment.class).findViewById(R.id.right_action)
                .performClick();
        StandIn.tap(popup(), home.getString(R.string.pick_biz_start_team_talk));
        pick(home, friends);
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_box)).setText(name);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        return StandIn.open(TeamMessageActivity.class);
    }

    /** Team chat, settings, members: the member list as the owner sees it. */
    Activity members(Activity teamChat) throws Exception {
        until(() -> teamChat.findViewById(R.id.right_action) != null);
        teamChat.findViewById(R.id.right_action).performClick();
        Activity settings = StandIn.open(TeamSettingActivity.class);
        settings.findViewById(R.id.team_member).performClick();
        return StandIn.open(TeamMemberListActivity.class);
    }

    /** The picker the caller asked for: the rows of these names tapped, 确定 tapped, its answer handed back; the picker. */
    static Activity pick(Activity caller, String... names) throws Exception {
        ShadowActivity.IntentForResult[] ask = new ShadowActivity.IntentForResult[1];
        until(() -> (ask[0] = shadowOf(caller).getNextStartedActivityForResult()) != null
                && ask[0].intent.getComponent() != null
                && ask[0].intent.getComponent().getClassName().equals(PickBizActivity.class.getName()));
        Activity picker = StandIn.open(ask[0].intent);
        for (String name : names) {
            StandIn.tap(picker.findViewById(R.id.fragment_container), name);
        }
        picker.findViewById(R.id.done).performClick();
        until(picker::isFinishing);
        shadowOf(caller).receiveResult(ask[0].intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        return picker;
    }

    /** The menu the screen shows last. */
    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * A new member ("Member" in uid) signs up and out, the owner (a new mobile) signs in and makes a team of the
     * two through the repository.
     */
    long ownTeamWithNewMember(String owner) throws Exception {
        long member = signUpAndLeave(mobile());
        uid.put("Member", member);
        signIn(owner, "Ann");
        Result<TeamInfo> created = await(teams().fetchTeams(asList(member), "Club", null));
        assertTrue("create failed: " + created.getCode(), created.isSuccess());
        return created.getData().getTid();
    }

    long signUpAndLeave(String mobile) throws Exception {
        long uid = signIn(mobile, "Member");
        leave();
        return uid;
    }

    /** Pauses as a person does (the login's sync lands), then logs out. */
    void leave() throws Exception {
        pause();
        StandIn.signOut();
    }

    static void pause() throws Exception {
        StandIn.pause(1000);
    }

    static String mobile() {
        return StandIn.newMobile();
    }

    /** Logs in a known mobile, or registers a new one with the nick, with the code of its SMS. */
    long signIn(String mobile, String nick) throws Exception {
        AuthRepo auth = service.getAuthRepo();
        Pair<String, Boolean> sent = await(auth.sendSmsCode("+86-" + mobile, SmsScene.REG)).getData();
        ContactInfo user = new ContactInfo("+86-" + mobile);
        user.setRemark(StandIn.smsCode(mobile));
        user.setAvatar(sent.first);
        Result<LoginSession> result;
        if (sent.second) {
            user.setExtra(LoginType.MOBILE);
            result = await(auth.loginWithContact(user));
        } else {
            assertTrue(await(auth.sendCode("+86-" + mobile, sent.first, user.getRemark(), SmsScene.REG)).isSuccess());
            user.setPhone(nick);
            result = await(auth.bindContact(user));
        }
        assertTrue("sign-in failed: " + result.getCode(), result.isSuccess());
        until(() -> service.getAuthManager().getSessionState().getValue().status == 2);
        return service.getCurrentUserId();
    }

    static <T> T await(LiveData<T> live) throws Exception {
        return StandIn.await(live);
    }

    static void until(Callable<Boolean> condition) throws Exception {
        StandIn.until(condition);
    }
}
