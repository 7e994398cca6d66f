/*
 * Drives the app's auth flow against the test backend and blocks on results by polling. signIn
 * asks for an SMS code and reads that code from the backend's SMS output file. It then either logs
 * in a known mobile or registers a new one, and waits until the session is up. await and until
 * keep the Robolectric main looper running while they wait, so LiveData answers and posted work
 * arrive. The cynolio.server and cynolio.sms system properties must both be set.
 */
package com.cynolio.jobs.contacts;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;

import androidx.lifecycle.LiveData;

import com.cynolio.service.entity.ContactInfo;
import com.cynolio.service.entity.LoginSession;
import com.cynolio.service.model.SmsScene;
import com.cynolio.service.repo.AuthRepo;
import com.cynolio.service.response.Result;
import com.cynolio.service.session.ServiceManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The stand-in backend (cynolio.server, its SMS output cynolio.sms) as a person using the app meets it. */
final class Backend {
    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private Backend() {
    }

    static String newMobile() {
        // Eleven digits: 137 plus eight zero-padded ones, so nextInt 42 gives "13700000042".
        // Repeats are possible but unlikely.
        return "137" + String.format("%08d", new Random().nextInt(100_000_000));
    }

    /** Registers (with a nick) or logs in the mobile through AuthRepo, as the login screens do; returns the uid. */
    static long signIn(ServiceManager service, String mobile, String nick) throws Exception {
        // Fails early with a hint when the backend property is missing.
        assertNotNull("run through build/test.sh (cynolio.server)", System.getProperty("cynolio.server"));
        AuthRepo auth = service.getAuthRepo();
        // Numbers go out as country code, dash, then mobile, the same form the SMS log pattern
        // expects.
        String phone = "+86-" + mobile;
        Result<Pair<String, Boolean>> reply = await(auth.sendSmsCode(phone, SmsScene.REG));
        assertTrue("send code: " + reply.getCode(), reply.isSuccess());
        Pair<String, Boolean> sent = reply.getData();
        ContactInfo user = new ContactInfo(phone);
        user.setRemark(code(mobile));
        user.setAvatar(sent.first);
        Result<LoginSession> result;
        // The second value of the send reply picks the path. True logs in with the mobile; false
        // sends the code back and binds the contact, with the nick set through setPhone.
        if (sent.second) {
            user.setExtra(com.cynolio.service.stomp.login.LoginType.MOBILE);
            result = await(auth.loginWithContact(user));
        } else {
            assertTrue(await(auth.sendCode(phone, sent.first, user.getRemark(), SmsScene.REG)).isSuccess());
            user.setPhone(nick);
            result = await(auth.bindContact(user));
        }
        assertTrue("sign-in: " + result.getCode(), result.isSuccess());
        // A successful result is not enough on its own; the call also waits until the session
        // state reports status 2.
        until(() -> service.getAuthManager().getSessionState().getValue().status == 2);
        return service.getCurrentUserId();
    }

    static void signOut(ServiceManager service) throws Exception {
        service.getAuthRepo().logout();
        // Waits one second after logout through until, so the main looper keeps running during the
        // wait.
        long end = System.currentTimeMillis() + 1000;
        until(() -> System.currentTimeMillis() > end);
    }

    private static String code(String mobile) throws Exception {
        // Scans the whole SMS output and keeps the last match, so the newest code sent to this
        // mobile wins over older ones.
        Matcher m = Pattern.compile("SMS to \\+\\d+-" + mobile + ": code (\\d+)")
                .matcher(new String(Files.readAllBytes(Paths.get(System.getProperty("cynolio.sms"))), "UTF-8"));
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        assertNotNull("no SMS to " + mobile, code);
        return code;
    }

    /** Observes the live data, as a screen does, running the main looper until it answers. */
    static <T> T await(LiveData<T> live) throws Exception {
        // One-slot box that the observer lambda can write into.
        Object[] box = new Object[1];
        live.observeForever(v -> box[0] = v);
        // A null value counts as no answer yet, so live data that emits null waits out the 15 s
        // limit.
        until(() -> box[0] != null);
        @SuppressWarnings("unchecked") T value = (T) box[0];
        return value;
    }

    static void until(Callable<Boolean> done) throws Exception {
        // Each wait gets at most 15 s, checked before every round.
        long end = System.currentTimeMillis() + 15_000;
        while (!done.call()) {
            assertTrue("timed out on the stand-in", System.currentTimeMillis() < end);
            // Idles the main looper so LiveData updates and posted tasks run, then sleeps 20 ms
            // before checking again.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
