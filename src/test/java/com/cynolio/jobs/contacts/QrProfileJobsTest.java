/*
 * Drives profile and link features from a signed-up user's screens against the backend that
 * StandIn runs. The features are changing the nickname, the notification switches, the screen
 * lock, clipboard link detection, and routing of a link a web page fails on. StandIn signs users
 * up, opens each expected screen and polls, while Robolectric shadows supply started intents,
 * toasts, dialogs and the latest popup. Each test needs that backend running, and all screens are
 * closed after it.
 */
package com.cynolio.jobs.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Checkable;
import android.widget.EditText;

import com.cynolio.ClipboardMonitor;
import com.cynolio.R;
import com.cynolio.activity.AccountSafeActivity;
import com.cynolio.activity.AddFriendActivity;
import com.cynolio.activity.ConfirmPwdActivity;
import com.cynolio.activity.FeedbackActivity;
import com.cynolio.activity.ModifyNickActivity;
import com.cynolio.activity.NotificationSettingsActivity;
import com.cynolio.activity.SchemaParserActivity;
import com.cynolio.activity.SelfBusinessActivity;
import com.cynolio.activity.SettingsActivity;
import com.cynolio.adapter.MainTabPagerAdapter;
import com.cynolio.common.link.UriRouter;
import com.cynolio.common.widget.verify.VerificationCodeView;
import com.cynolio.friends.FriendsFragment;
import com.cynolio.service.session.ServiceManager;
import com.cynolio.service.viewmodel.MiscViewModel;
import com.cynolio.start.StandIn;
import com.cynolio.webview.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs P3 (change nickname), P4 (notification switches), P5 (screen lock), Q3 (clipboard link), Q4 (link routing,
 * as WebPageFragment routes a failing url), from the app's start against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class QrProfileJobsTest {
    /**
     * Application context used for strings and the clipboard service.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        // Every test here signs up through the backend, so it must be running.
        StandIn.requireRunning();
    }

    @After
    public void close() {
        // Closes every screen so the next test starts from the app's start.
        StandIn.closeAll();
    }

    /** The screen of this class the app started, passing over others it started meanwhile; null if none. */
    private static Intent started(Class<? extends Activity> screen) {
        // Drains the queue of started intents up to the first one for the given screen. Intents
        // passed over are consumed and are not seen again.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (new ComponentName(RuntimeEnvironment.getApplication(), screen).equals(next.getComponent())) {
                return next;
            }
        }
        return null;
    }

    /** P3: a person finds the self card by the own mobile on 添加好友, and a tap on the nick changes it. */
    @Test
    public void theNicknameChangesFromTheSelfCard() throws Exception {
        // Kept so the user can search for their own number later.
        String mobile = StandIn.newMobile();
        Activity home = StandIn.signUp(mobile, "Ann");
        // The contacts tab's right action opens a popup. Its second entry is tapped, which is
        // expected to start AddFriendActivity.
        StandIn.page(home, MainTabPagerAdapter.TabType.CONTACT, FriendsFragment.class).findViewById(R.id.right_action).performClick();
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .getChildAt(1).performClick();
        Activity addFriend = StandIn.open(AddFriendActivity.class);
        ((EditText) addFriend.findViewById(R.id.phone)).setText(mobile);
        // Searching one's own mobile is expected to open the self card, SelfBusinessActivity,
        // rather than a stranger's card.
        addFriend.findViewById(R.id.search).performClick();
        Activity card = StandIn.open(SelfBusinessActivity.class);
        card.findViewById(R.id.nick_tv).performClick();
        Activity screen = StandIn.open(ModifyNickActivity.class);
        EditText input = screen.findViewById(R.id.regular_team_nickname);
        input.setText("Annabel");
        // The keyboard's done action submits the new nick; no button is tapped.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The screen closing marks the save as done, and only then are the toast and the stored
        // nick checked.
        StandIn.until(screen::isFinishing);
        assertEquals(app.getString(R.string.self_info_set_success), ShadowToast.getTextOfLatestToast());
        ServiceManager service = ServiceManager.getInstance();
        // Read from the local user table by the current uid.
        assertEquals("Annabel", service.getDatabase().getUserDao().getByUid(service.getCurrentUserId()).getNick());
    }

    /** P4: ring and vibrate, stored on by default, show as stored when the screen opens again. */
    @Test
    public void ringAndVibrateShowAsStored() throws Exception {
        Activity home = StandIn.signUp(StandIn.newMobile(), "Ann");
        home.findViewById(R.id.notification_setting).performClick();
        Activity first = StandIn.open(NotificationSettingsActivity.class);
        // One tap turns ring off, since both switches start on.
        first.findViewById(R.id.check_ring).performClick();
        // Leaving with back and reopening shows the stored values, not the state left on the first
        // screen.
        first.onBackPressed();
        home.findViewById(R.id.notification_setting).performClick();
        Activity again = StandIn.open(NotificationSettingsActivity.class);
        assertFalse(((Checkable) again.findViewById(R.id.check_ring)).isChecked());
        assertTrue(((Checkable) again.findViewById(R.id.check_vibrate)).isChecked());
    }

    /** P5: the lock turned on with a password locks the app after 10 s away, opens with it, and turns off. */
    @Test
    public void theScreenLockOpensWithItsPasswordAndTurnsOff() throws Exception {
        Activity home = StandIn.signUp(StandIn.newMobile(), "Ann");
        home.findViewById(R.id.account_safe).performClick();
        Activity safe = StandIn.open(AccountSafeActivity.class);
        ((VerificationCodeView) safe.findViewById(R.id.lock_pwd)).getEditText().setText("2468");
        safe.findViewById(R.id.open_lock).performClick();
        // 10.5 s away is just past the 10 s after which the lock asks for the password.
        StandIn.away(10_500);
        Activity lock = StandIn.open(ConfirmPwdActivity.class);
        // Keys 2, 4, 6 and 8 spell the password set above; the lock screen should finish after the
        // fourth.
        for (int key : new int[]{R.id.input_key_number_2, R.id.input_key_number_4, R.id.input_key_number_6,
                R.id.input_key_number_8}) {
            lock.findViewById(key).performClick();
        }
        assertTrue(lock.isFinishing());

        // A second tap on the same switch turns the lock off, so the same time away starts no lock
        // screen.
        safe.findViewById(R.id.open_lock).performClick();
        StandIn.away(10_500);
        assertNull(started(ConfirmPwdActivity.class));
    }

    @Test
    public void clipboardKeepsOnlyQrLinksOnce() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The monitor is initialised once, before checkClipboard is called.
        ClipboardMonitor.init(app);
        // This plain link is expected to leave nothing pending.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "https://example.org/qr/u/abc"));
        ClipboardMonitor.getInstance().checkClipboard(app);
        assertNull(ClipboardMonitor.getInstance().consumePendingText());

        // Percent-encoded: %3A is ':' and %2F is '/', so the pending text is expected back
        // decoded.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "https%3A%2F%2Fapp.example%2Fqr%2Ft%2Fabc"));
        ClipboardMonitor.getInstance().checkClipboard(app);
        assertEquals("https://app.example/qr/t/abc", ClipboardMonitor.getInstance().consumePendingText());
        // The pending text is handed out once; a second call gets null.
        assertNull(ClipboardMonitor.getInstance().consumePendingText());
    }

    /**
     * Q4: a page (here the service page of 意见反馈) failing on a QR link opens what the link names: my card; a web
     * link routed without force opens in the browser.
     */
    @Test
    public void aQrLinkAPageFailsOnOpensItsCard() throws Exception {
        Activity home = StandIn.signUp(StandIn.newMobile(), "Ann");
        // The user's own QR link, read from the backend.
        String qr = StandIn.await(new MiscViewModel(RuntimeEnvironment.getApplication()).getUserQrCode()).getData();
        home.findViewById(R.id.setting).performClick();
        Activity settings = StandIn.open(SettingsActivity.class);
        settings.findViewById(R.id.feed_back).performClick();
        Activity feedback = StandIn.open(FeedbackActivity.class);
        feedback.findViewById(R.id.contact_service).performClick();
        // Confirming the dialog opens the service page in WebViewActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Activity page = StandIn.open(WebViewActivity.class);
        WebView web = page.findViewById(R.id.web_view);
        // Reports a load error for the QR link as an unsupported scheme, with an empty
        // description.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_UNSUPPORTED_SCHEME, "", qr);
        // The error is expected to route through SchemaParserActivity to the user's own card.
        StandIn.open(SchemaParserActivity.class);
        StandIn.open(SelfBusinessActivity.class);
        // A plain web link routed without force goes to the browser, and route returns true.
        assertTrue(UriRouter.getInstance().route(page, "https://example.com/page"));
        // Read from the page's shadow, since the route started it from that activity.
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/page", browser.getDataString());
    }
}
