package com.cynolio.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.cynolio.base.BaseApplication;
import com.cynolio.service.entity.ContactInfo;
import com.cynolio.service.entity.FriendSource;
import com.cynolio.service.entity.LoginSession;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.msg.SessionType;
import com.cynolio.service.model.SmsScene;
import com.cynolio.service.repo.AuthRepo;
import com.cynolio.service.response.Result;
import com.cynolio.service.session.ServiceManager;
import com.cynolio.service.stomp.login.LoginType;
import com.cynolio.service.message.MessageFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's own SessionManager and repositories against the stand-in backend that build/test.sh starts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class StandInTest {
    private ServiceManager service;

    @Before
    public void start() {
        // requireRunning fails rather than skips when cynolio.server or cynolio.sms is unset or
        // nothing listens at the server address.
        StandIn.requireRunning();
        PushServiceFactory.init(RuntimeEnvironment.getApplication());
        ServiceManager.init(RuntimeEnvironment.getApplication());
        service = ServiceManager.getInstance();
    }

    /** Sends a code, reads it from the SMS, and logs in (known mobile) or checks it and registers with the nick. */
    private long signIn(String mobile, String nick) throws Exception {
        AuthRepo auth = service.getAuthRepo();
        // await runs the main looper until the LiveData holds a value. The pair's second value
        // picks between login and registration, as the "reg" flag does in OtherPhone.of.
        Pair<String, Boolean> sent = StandIn.await(auth.sendSmsCode("+86-" + mobile, SmsScene.REG)).getData();
        ContactInfo user = new ContactInfo("+86-" + mobile);
        // The ContactInfo carries the login data in these fields: remark holds the SMS code,
        // avatar holds the pair's first value, extra holds the login type and phone holds the
        // nick.
        user.setRemark(StandIn.smsCode(mobile));
        user.setAvatar(sent.first);
        Result<LoginSession> result;
        if (sent.second) {
            user.setExtra(LoginType.MOBILE);
            result = StandIn.await(auth.loginWithContact(user));
        } else {
            // For a mobile that is not registered yet, the code is checked with the same first
            // value before bindContact registers the user.
            assertTrue(StandIn.await(auth.sendCode("+86-" + mobile, sent.first, user.getRemark(), SmsScene.REG)).isSuccess());
            user.setPhone(nick);
            result = StandIn.await(auth.bindContact(user));
        }
        assertTrue("sign-in failed: " + result.getCode(), result.isSuccess());
        // A successful result is not enough on its own: the session state must reach status 2
        // before the current user id is read.
        StandIn.until(() -> service.getAuthManager().getSessionState().getValue().status == 2);
        return service.getCurrentUserId();
    }

    @Test
    public void aNewUserLogsInAndAMessageReachesAnotherUsersDatabase() throws Exception {
        String mobileA = StandIn.newMobile();
        long a = signIn(mobileA, "Ann");
        // Logging out and then pausing for a second lets the main looper close the first session
        // before the next sign-in starts.
        service.getAuthRepo().logout();
        StandIn.pause(1000);

        long b = signIn(StandIn.newMobile(), "Bob");
        assertFalse(a == b);
        // The second user adds the first as a friend before the text, so that the message goes to
        // a known contact.
        assertTrue(StandIn.await(service.getFriendRepo().addFriendWithSource(a, "", FriendSource.PHONE_NUMBER, null)).isSuccess());
        Message2 hello = MessageFactory.createTextMessage(a, SessionType.C, "hello Ann");
        assertTrue(StandIn.await(service.getMessageRepo().sendMessage(hello)).isSuccess());
        service.getAuthRepo().logout();
        StandIn.pause(1000);

        // The first mobile is now known, so signIn takes the login branch and the null nick goes
        // unused; the same uid must come back.
        assertEquals(a, signIn(mobileA, null));
        // The lookup is keyed by the sender's id, the "C" session type and the uuid. It waits
        // because the message arrives only after the login syncs.
        StandIn.until(() -> service.getDatabase().getMessageDao().getMessageByUuid(b, "C", hello.getUuid()) != null);
        assertEquals("hello Ann", service.getDatabase().getMessageDao().getMessageByUuid(b, "C", hello.getUuid()).getContent());
    }
}
