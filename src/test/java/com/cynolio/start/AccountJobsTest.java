package com.cynolio.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;


import com.cynolio.EasyChatApplication;
import com.cynolio.R;
import com.cynolio.activity.ChangeMobileActivity;
import com.cynolio.activity.WelcomeActivity;
import com.cynolio.register.ui.PhoneRegisterFragment;
import com.cynolio.service.entity.ContactInfo;
import com.cynolio.service.entity.LoginSession;
import com.cynolio.service.config.ServerUrls;
import com.cynolio.service.model.SmsScene;
import com.cynolio.service.repo.AuthRepo;
import com.cynolio.service.session.ServiceManager;
import com.cynolio.service.stomp.login.LoginType;
import com.cynolio.trust.HomeFragment;
import com.yhao.floatwindow.FloatWindow;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The account jobs (shared/jobs.md A1-A13) through the app as its manifest starts it (EasyChatApplication, then
 * WelcomeActivity) against the stand-in backend that build/test.sh starts; codes are read from its SMS output.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private ServiceManager service;

    @Before
    public void start() {
        StandIn.requireRunning();
        service = ServiceManager.getInstance();
    }

    @After
    public void close() {
        StandIn.closeAll();
    }

    private LoginSession session() {
        return service.getAuthManager().getSessionState().getValue();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** A user registered through the repositories, logged in; returns its mobile. */
    private String signUp() throws Exception {
        String mobile = StandIn.newMobile();
        AuthRepo auth = service.getAuthRepo();
        String key = StandIn.await(auth.sendSmsCode("+86-" + mobile, SmsScene.REG)).getData().first;
        ContactInfo user = new ContactInfo("+86-" + mobile);
        user.setRemark(StandIn.smsCode(mobile));
        user.setAvatar(key);
        user.setPhone("Eve");
        assertTrue(StandIn.await(auth.bindContact(user)).isSuccess());
        return mobile;
    }

    /** A user registered earlier, then logged out. */
    private String registeredUser() throws Exception {
        String mobile = signUp();
        service.getAuthRepo().logout();
        StandIn.pause(1000);
        return mobile;
    }

    /** A1: the Application starts every module in the main process, and the socket reaches the stand-in. */
    @Test
    public void theStartSetsUpTheModulesAndTheSocket() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof EasyChatApplication);
        assertNotNull(service);
        assertNotNull(FloatWindow.get());
        assertTrue(StandIn.await(service.getAuthRepo().sendSmsCode("+86-" + StandIn.newMobile(), SmsScene.REG)).isSuccess());
    }

    /** A3, A7: a new phone gets a code, the code is checked, the nick is set and the main screen follows. */
    @Test
    public void aNewUserRegistersThroughTheLoginScreens() throws Exception {
        String mobile = StandIn.newMobile();
        StandIn.signUp(mobile, "Zoe");
        assertEquals(2, session().status);
        assertEquals("Zoe", session().userInfo.nick);
        assertEquals("+86-" + mobile, session().userInfo.mobile);
    }

    /** A6: a known phone logs in with the code from its SMS, the fourth digit submitting it. */
    @Test
    public void aKnownUserLogsInWithTheSmsCode() throws Exception {
        String mobile = registeredUser();
        Activity welcome = StandIn.launch();
        StandIn.typeCode(welcome, StandIn.askCode(welcome, mobile));
        StandIn.until(() -> StandIn.shown(welcome) instanceof HomeFragment);
        assertEquals("Eve", session().userInfo.nick);
    }

    /** A10: the next start logs the saved session in again by its token, with no code. */
    @Test
    public void theNextStartLogsTheSavedSessionInAgain() throws Exception {
        String mobile = registeredUser();
        Activity welcome = StandIn.launch();
        StandIn.typeCode(welcome, StandIn.askCode(welcome, mobile));
        StandIn.until(() -> StandIn.shown(welcome) instanceof HomeFragment);
        long uid = service.getCurrentUserId();

        // the next start, as EasyChatApplication makes it: a new ServiceManager with the same listener
        ServiceManager.init(RuntimeEnvironment.getApplication());
        ServiceManager.getInstance().setListener(service.getListener());
        service = ServiceManager.getInstance();
        StandIn.until(() -> session() != null && session().status == 2);
        assertEquals(uid, session().getUserId());
    }

    /** A12: logging out ends the session and brings the login screen back. */
    @Test
    public void loggingOutBringsTheLoginScreenBack() throws Exception {
        String mobile = registeredUser();
        Activity welcome = StandIn.launch();
        StandIn.typeCode(welcome, StandIn.askCode(welcome, mobile));
        StandIn.until(() -> StandIn.shown(welcome) instanceof HomeFragment);

        service.getAuthRepo().logout();
        StandIn.until(() -> StandIn.shown(welcome) instanceof PhoneRegisterFragment);
        assertEquals(0, session().status);
        View phone = welcome.findViewById(R.id.phone);
        assertTrue(phone.isShown());
    }

    /** A13: the bound mobile changes once the code sent to the new one is typed. */
    @Test
    public void theBoundMobileChangesWithTheCodeSentToTheNewOne() throws Exception {
        signUp();
        String mobile = StandIn.newMobile();
        Activity screen = StandIn.open(new Intent(RuntimeEnvironment.getApplication(), ChangeMobileActivity.class));
        ((EditText) screen.findViewById(R.id.phone)).setText(mobile);
        click(screen, R.id.sure);
        StandIn.until(() -> screen.findViewById(R.id.verify_layout).isShown());
        StandIn.typeCode(screen, StandIn.smsCode(mobile));
        StandIn.until(screen::isFinishing);
        assertEquals("+86-" + mobile, session().userInfo.mobile);
        assertEquals("+86-" + mobile, service.getDatabase().getUserDao().getByUid(session().getUserId()).getMobile());
    }

    /** A8: after the countdown a new code is sent, and that one counts. */
    @Test
    public void aResentCodeReplacesTheFirst() throws Exception {
        Activity welcome = StandIn.launch();
        String mobile = StandIn.newMobile();
        StandIn.askCode(welcome, mobile);
        View resend = welcome.findViewById(R.id.countdown_desc);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(resend.isEnabled());
        resend.performClick();
        String sent = welcome.getString(R.string.verify_code_already_send);
        StandIn.until(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        StandIn.typeCode(welcome, StandIn.smsCode(mobile));
        StandIn.until(() -> welcome.findViewById(R.id.nick_et) != null && welcome.findViewById(R.id.nick_et).isShown());
    }

    /** A11: a login of the same user on another phone kicks this one back to the welcome screen with the notice. */
    @Test
    public void aLoginOnAnotherPhoneKicksThisOne() throws Exception {
        String mobile = registeredUser();
        Activity welcome = StandIn.launch();
        StandIn.typeCode(welcome, StandIn.askCode(welcome, mobile));
        StandIn.until(() -> StandIn.shown(welcome) instanceof HomeFragment);

        BlockingQueue<String> replies = new LinkedBlockingQueue<>();
        WebSocketClient otherPhone = new WebSocketClient(URI.create(ServerUrls.getSocketUrl())) {
            @Override public void onOpen(ServerHandshake handshake) { }
            @Override public void onMessage(String frame) { replies.add(frame); }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception ex) { }
        };
        assertTrue(otherPhone.connectBlocking());
        otherPhone.send("CONNECT\naccept-version:1.2\nhost:127.0.0.1\n\n\0");
        replies.poll(5, TimeUnit.SECONDS);
        otherPhone.send("SEND\ndestination:/auth/send/verifyCode\n\n{\"mobile\":\"+86-" + mobile + "\",\"type\":\"REG\"}\0");
        Matcher key = Pattern.compile("\"key\":\"([^\"]+)\"").matcher(replies.poll(5, TimeUnit.SECONDS));
        assertTrue(key.find());
        otherPhone.send("SEND\ndestination:/auth/login\n\n{\"account\":\"+86-" + mobile + "\",\"accountType\":\"MOBILE\","
                + "\"deviceId\":\"other-phone\",\"verifyCode\":{\"key\":\"" + key.group(1) + "\",\"code\":\"" + StandIn.smsCode(mobile) + "\"}}\0");

        StandIn.until(() -> session().status == 0);
        Intent back = shadowOf(welcome).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(4, back.getIntExtra("EXTRA_CODE", 0));
        otherPhone.closeBlocking();
    }
}
