package com.cynolio.jobs.misc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import androidx.lifecycle.LiveData;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.cynolio.service.entity.ContactInfo;
import com.cynolio.service.model.SmsScene;
import com.cynolio.service.repo.AuthRepo;
import com.cynolio.service.session.ServiceManager;
import com.cynolio.service.stomp.login.LoginType;
import com.cynolio.start.StandIn;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadLocalRandom;

/** The job tests' way into the stand-in backend (-Dcynolio.server, its SMS log -Dcynolio.sms): a new user signs in. */
public final class Backend {
    private Backend() {
    }

    /** Starts the app's services on this test's application, as the application does. */
    public static ServiceManager start() {
        assertNotNull("run through build/test.sh (cynolio.server)", System.getProperty("cynolio.server"));
        PushServiceFactory.init(RuntimeEnvironment.getApplication());
        ServiceManager.init(RuntimeEnvironment.getApplication());
        return ServiceManager.getInstance();
    }

    public static String newMobile() {
        return "+86-138" + String.format("%08d", ThreadLocalRandom.current().nextInt(100_000_000));
    }

    /** Registers a new user with the nick. */
    public static ServiceManager newUser(String nick) throws Exception {
        start();
        signIn(newMobile(), nick);
        return ServiceManager.getInstance();
    }

    /** Sends a code, reads it from the SMS, and logs in (known mobile) or registers with the nick; the user id. */
    public static long signIn(String mobile, String nick) throws Exception {
        ServiceManager service = ServiceManager.getInstance();
        AuthRepo auth = service.getAuthRepo();
        Pair<String, Boolean> sent = await(auth.sendSmsCode(mobile, SmsScene.REG)).getData();
        String code = StandIn.smsCode(mobile.substring(mobile.indexOf('-') + 1));
        ContactInfo user = new ContactInfo(mobile);
        user.setRemark(code);
        user.setAvatar(sent.first);
        if (sent.second) {
            user.setExtra(LoginType.MOBILE);
            assertTrue(await(auth.loginWithContact(user)).isSuccess());
        } else {
            assertTrue(await(auth.sendCode(mobile, sent.first, code, SmsScene.REG)).isSuccess());
            user.setPhone(nick);
            assertTrue(await(auth.bindContact(user)).isSuccess());
        }
        until(() -> service.getAuthManager().getSessionState().getValue().status == 2);
        return service.getCurrentUserId();
    }

    /** Logs out and lets the socket close. */
    public static void logout() throws Exception {
        ServiceManager.getInstance().getAuthRepo().logout();
        StandIn.pause(1000);
    }

    public static <T> T await(LiveData<T> live) throws Exception {
        return StandIn.await(live);
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    public static void until(Callable<Boolean> condition) throws Exception {
        StandIn.until(condition);
    }
}
