package com.cynolio.jobs.teams;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.cynolio.service.db.UserDatabase;
import com.cynolio.service.entity.ContactInfo;
import com.cynolio.service.entity.LoginSession;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.model.SmsScene;
import com.cynolio.service.repo.AuthRepo;
import com.cynolio.service.repo.TeamRepo;
import com.cynolio.service.response.Result;
import com.cynolio.service.session.ServiceManager;
import com.cynolio.service.stomp.login.LoginType;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The people of the team tests against the stand-in (-Dcynolio.server, its output -Dcynolio.sms): sign-in with the
 * SMS code, log-out, a team made as the picker makes it, and waiting on the main looper for replies.
 */
abstract class TeamsStandIn {
    private static final Random RANDOM = new Random();
    ServiceManager service;

    void start() {
        PushServiceFactory.init(RuntimeEnvironment.getApplication());
        ServiceManager.init(RuntimeEnvironment.getApplication());
        service = ServiceManager.getInstance();
    }

    TeamRepo teams() {
        return service.getTeamRepo();
    }

    UserDatabase db() {
        return service.getDatabase();
    }

    /** A new member signs up and out, the owner (a new mobile) signs in and makes a team of the two. */
    long ownTeamWithNewMember(String owner) throws Exception {
        long member = signUpAndLeave(mobile());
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

    /** Pauses as a person does (the login's sync lands), logs out, and lets the socket close. */
    void leave() throws Exception {
        pause();
        service.getAuthRepo().logout();
        pause();
    }

    static void pause() throws Exception {
        long end = System.currentTimeMillis() + 1000;
        until(() -> System.currentTimeMillis() > end);
    }

    static String mobile() {
        return "137" + String.format("%08d", RANDOM.nextInt(100_000_000));
    }

    /** Logs in a known mobile, or registers a new one with the nick, with the code of its SMS. */
    long signIn(String mobile, String nick) throws Exception {
        AuthRepo auth = service.getAuthRepo();
        Pair<String, Boolean> sent = await(auth.sendSmsCode("+86-" + mobile, SmsScene.REG)).getData();
        ContactInfo user = new ContactInfo("+86-" + mobile);
        user.setRemark(code(mobile));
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

    private static String code(String mobile) throws Exception {
        Matcher m = Pattern.compile("SMS to \\+\\d+-" + mobile + ": code (\\d+)").matcher(new String(
                Files.readAllBytes(Paths.get(System.getProperty("cynolio.sms"))), StandardCharsets.UTF_8));
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        assertTrue("no SMS to " + mobile, code != null);
        return code;
    }

    static <T> T await(LiveData<T> live) throws Exception {
        Object[] box = new Object[1];
        Observer<T> observer = v -> box[0] = v;
        live.observeForever(observer);
        try {
            until(() -> box[0] != null);
        } finally {
            live.removeObserver(observer);
        }
        @SuppressWarnings("unchecked") T value = (T) box[0];
        return value;
    }

    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.call()) {
            assertTrue("timed out waiting on the stand-in", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
