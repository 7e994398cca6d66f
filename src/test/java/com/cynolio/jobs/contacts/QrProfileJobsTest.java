package com.cynolio.jobs.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.cynolio.ClipboardMonitor;
import com.cynolio.R;
import com.cynolio.activity.ModifyNickActivity;
import com.cynolio.base.BaseApplication;
import com.cynolio.common.link.Navigator;
import com.cynolio.common.link.QrHandler;
import com.cynolio.common.link.UriRouter;
import com.cynolio.service.session.ServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs P3 (change nickname), Q3 (clipboard link), Q4 (link routing, as WebPageFragment routes a failing url). */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class QrProfileJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ServiceManager service;

    @Before
    public void start() {
        PushServiceFactory.init(app);
        ServiceManager.init(app);
        service = ServiceManager.getInstance();
    }

    @After
    public void signOut() throws Exception {
        if (service.getCurrentUserId() != 0) {
            Backend.signOut(service);
        }
    }

    @Test
    public void changeNickname() throws Exception {
        long me = Backend.signIn(service, Backend.newMobile(), "Ann");
        ModifyNickActivity screen = Robolectric.buildActivity(ModifyNickActivity.class).setup().get();
        EditText input = screen.findViewById(R.id.regular_team_nickname);
        input.setText("Annabel");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Backend.until(screen::isFinishing);
        assertEquals(app.getString(R.string.self_info_set_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Annabel", service.getDatabase().getUserDao().getByUid(me).getNick());
    }

    @Test
    public void clipboardKeepsOnlyQrLinksOnce() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipboardMonitor.init(app);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "https://example.org/qr/u/abc"));
        ClipboardMonitor.getInstance().checkClipboard(app);
        assertNull(ClipboardMonitor.getInstance().consumePendingText());

        clipboard.setPrimaryClip(ClipData.newPlainText(null, "https%3A%2F%2Fapp.example%2Fqr%2Ft%2Fabc"));
        ClipboardMonitor.getInstance().checkClipboard(app);
        assertEquals("https://app.example/qr/t/abc", ClipboardMonitor.getInstance().consumePendingText());
        assertNull(ClipboardMonitor.getInstance().consumePendingText());
    }

    @Test
    public void qrLinksOpenInAppOtherLinksAreNotRouted() {
        List<String> opened = new ArrayList<>();
        UriRouter router = UriRouter.getInstance();
        router.setNavigator(new Navigator() {
            @Override public void openInBrowser(Context context, String url) {
                opened.add("browser " + url);
            }

            @Override public void openInApp(Context context, String url) {
                opened.add("app " + url);
            }
        });
        assertTrue(router.route(app, "https://staging.example/qr/u/abc", true));
        assertFalse(router.route(app, "https://example.org/page", true));
        assertFalse(router.route(app, "mailto:someone@example.org"));
        assertEquals("[app https://staging.example/qr/u/abc]", opened.toString());
    }
}
