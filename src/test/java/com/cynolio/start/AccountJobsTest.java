package com.cynolio.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;



import com.cynolio.EasyChatApplication;
import com.cynolio.R;
import com.cynolio.activity.WelcomeActivity;
import com.cynolio.adapter.MainTabPagerAdapter;
import com.cynolio.common.widget.verify.VerificationCodeView;
import com.cynolio.friends.MeFragment;
import com.cynolio.friends.MessageListFragment;
import com.cynolio.model.MediaFile;
import com.cynolio.register.ui.SetupNickFragment;
import com.cynolio.service.entity.ContactInfo;
import com.cynolio.service.entity.LoginSession;
import com.cynolio.service.model.SmsScene;
import com.cynolio.service.repo.AuthRepo;
import com.cynolio.service.session.ServiceManager;
import com.cynolio.service.stomp.login.LoginType;
import com.cynolio.trust.HomeFragment;
import com.yhao.floatwindow.FloatWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The account jobs (shared/jobs.md A1-A13) and the avatar of the Me tab (P1, P2, Q1) through the app as its manifest
 * starts it (EasyChatApplication, then WelcomeActivity) against the stand-in backend that build/test.sh starts; codes
 * are read from its SMS output.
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

    /** Taps the button and opens the screen it starts. */
    private static Activity tap(Activity from, View button) throws Exception {
        button.performClick();
        return StandIn.open(shadowOf(from).getNextStartedActivity());
    }

    /** The avatar shows the red picture (its middle pixel), not the default one. */
    private static boolean showsRed(ImageView avatar) {
        if (!(avatar.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == Color.RED;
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

    /**
     * A12: a user who left the app and came back logs out from Settings, and the app holds no user; the login screen
     * comes back uncovered, also after a code login from it, where a new number still gets 设置昵称 once; leaving the
     * app again throws nothing.
     */
    @Test
    public void loggingOutBringsTheLoginScreenBack() throws Exception {
        String mobile = StandIn.newMobile();
        StandIn.signUp(mobile, "Eve");
        // leaving the app (its screens close) and starting it again
        StandIn.closeAll();
        Activity welcome = StandIn.launch();
        StandIn.until(() -> StandIn.shown(welcome) instanceof HomeFragment);
        StandIn.logOut(welcome);
        assertEquals(0, session().status);
        assertEquals(0, ServiceManager.getInstance().getCurrentUserId());
        StandIn.typeCode(welcome, StandIn.askCode(welcome, mobile));
        StandIn.until(() -> StandIn.shown(welcome) instanceof HomeFragment);
        StandIn.logOut(welcome);
        assertTrue(welcome.findViewById(R.id.phone).isShown());
        StandIn.typeCode(welcome, StandIn.askCode(welcome, StandIn.newMobile()));
        StandIn.until(() -> welcome.findViewById(R.id.nick_et) != null && welcome.findViewById(R.id.nick_et).isShown());
        assertEquals(1, StandIn.shown(welcome).getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SetupNickFragment).count());
        // leaving the app again
        StandIn.closeAll();
    }

    /**
     * A13, from Me → 账号与安全: the phone field clears, after a wrong code one is resent when the countdown ends, and
     * that code changes the bound mobile.
     */
    @Test
    public void theBoundMobileChangesWithTheCodeSentToTheNewOne() throws Exception {
        Activity welcome = StandIn.signUp(StandIn.newMobile(), "Eve");
        Activity safe = tap(welcome, StandIn.page(welcome, MainTabPagerAdapter.TabType.SETTING, MeFragment.class)
                .findViewById(R.id.account_safe));
        Activity screen = tap(safe, safe.findViewById(R.id.change_mobile));
        EditText phone = screen.findViewById(R.id.phone);
        phone.setText("139");
        click(screen, R.id.phone_clear);
        assertEquals("", phone.getText().toString());
        String mobile = StandIn.newMobile();
        phone.setText(mobile);
        click(screen, R.id.sure);
        StandIn.until(() -> screen.findViewById(R.id.verify_layout).isShown());
        View resend = screen.findViewById(R.id.countdown_desc);
        int toasts = ShadowToast.shownToastCount();
        StandIn.typeCode(screen, StandIn.smsCode(mobile).equals("0000") ? "1111" : "0000");
        StandIn.until(() -> ShadowToast.shownToastCount() > toasts);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(resend.isEnabled());
        resend.performClick();
        // the countdown starts again once the new code is sent
        StandIn.until(() -> !resend.isEnabled());
        // the wrong digits deleted, the new code typed
        for (int i = 0; i < 4; i++) {
            ((VerificationCodeView) screen.findViewById(R.id.verify)).getEditText()
                    .dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }
        StandIn.typeCode(screen, StandIn.smsCode(mobile));
        StandIn.until(screen::isFinishing);
        assertEquals("+86-" + mobile, session().userInfo.mobile);
        assertEquals("+86-" + mobile, service.getDatabase().getUserDao().getByUid(session().getUserId()).getMobile());
    }

    /**
     * P2, P1, Q1: the avatar picked on Me → 个人信息 is saved, the screen closes with its toast, and the Me tab and
     * My QR (from the message tab's menu) show it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theAvatarSetOnSelfInfoShowsOnMeAndMyQr() throws Exception {
        Activity welcome = StandIn.signUp(StandIn.newMobile(), "Eve");
        View me = StandIn.page(welcome, MainTabPagerAdapter.TabType.SETTING, MeFragment.class);
        Activity info = tap(welcome, me.findViewById(R.id.self_info));
        click(info, R.id.head_icon);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        String fromAlbum = info.getString(R.string.select_from_album);
        StandIn.until(() -> StandIn.withText(sheet, fromAlbum) != null);
        ((View) StandIn.withText(sheet, fromAlbum).getParent()).performClick();
        // the album answers with a red picture
        Intent album = shadowOf(info).getNextStartedActivity();
        File red = new File(info.getCacheDir(), "red.png");
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(red)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(info).receiveResult(album, Activity.RESULT_OK,
                new Intent().putExtra("extra_result_items", new ArrayList<>(List.of(new MediaFile(red.getPath())))));
        ((EditText) info.findViewById(R.id.nick)).setText("Eve");
        click(info, R.id.done);
        StandIn.until(info::isFinishing);
        assertEquals(info.getString(R.string.self_info_set_success), ShadowToast.getTextOfLatestToast());
        StandIn.until(() -> showsRed(me.findViewById(R.id.head_icon)));

        StandIn.page(welcome, MainTabPagerAdapter.TabType.MSG, MessageListFragment.class).findViewById(R.id.right_action)
                .performClick();
        Activity qr = tap(welcome, ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView()).getChildAt(3));
        StandIn.until(() -> showsRed(qr.findViewById(R.id.head_icon)));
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

        OtherPhone otherPhone = OtherPhone.of(mobile, "Eve");
        StandIn.until(() -> session().status == 0);
        Intent back = StandIn.started(WelcomeActivity.class);
        assertEquals(4, back.getIntExtra("EXTRA_CODE", 0));
        otherPhone.closeBlocking();
    }
}
