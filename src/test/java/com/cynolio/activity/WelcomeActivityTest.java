/*
 * Drives WelcomeActivity through its storage permission gate. Without the permission, the activity
 * asks through an activity started for result, and a cancelled answer must finish it. With the
 * permission granted, it shows PhoneRegisterFragment in sub_container, swaps it for HomeFragment
 * once the auth session LiveData receives a logged-in value, and its protocol_page view starts
 * TrustWebViewActivity with the user-service url. showsText searches a dialog's view tree for a
 * given string.
 */
package com.cynolio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynolio.R;
import com.cynolio.register.ui.PhoneRegisterFragment;
import com.cynolio.service.config.ServerUrls;
import com.cynolio.service.entity.LoginSession;
import com.cynolio.service.entity.UserInfo;
import com.cynolio.service.session.ServiceManager;
import com.cynolio.trust.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The welcome gate (job A2): the storage permission decides between closing and the login (A5: its terms link). */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void refusedStoragePermissionClosesTheScreen() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // The permission was never granted, so the first activity started for result is taken as
        // the permission request.
        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();

        // Feeds the cancel back as the result of that same intent, as the permission screen would.
        shadow.receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedPermissionShowsTheLoginAndTheKickNotice() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With EXTRA_CODE set, the screen is expected to show a dialog containing the kick_desc
        // text alongside the login.
        Intent intent = new Intent(app, WelcomeActivity.class).putExtra("EXTRA_CODE", 4);

        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.sub_container)
                instanceof PhoneRegisterFragment);
        // getLatestDialog returns the most recently shown dialog, so no other dialog may open
        // after the notice.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertTrue(showsText(notice.getWindow().getDecorView(), app.getString(R.string.kick_desc)));
    }

    @Test
    public void loggedInSessionReplacesTheLoginWithTheHome() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // What the login reply leaves in the session (job A6): a token and the user, status 2.
        LoginSession session = new LoginSession(2);
        session.loginToken = "token";
        session.userInfo = new UserInfo();
        session.userInfo.uid = 7;
        // setValue works because Robolectric runs the test on the main thread. The idle that
        // follows lets the observer's posted fragment swap complete.
        ServiceManager.getInstance().getAuthManager().getSessionState().setValue(session);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.sub_container)
                instanceof HomeFragment);
    }

    @Test
    public void loginTermsLinkOpensTheServicePage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Clicking the view runs its listener synchronously, so the started intent is ready to
        // read on the next line.
        activity.findViewById(R.id.protocol_page).performClick();

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrustWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ServerUrls.getUserServiceUrl(), page.getStringExtra("url"));
    }

    /**
     * Depth-first search for a TextView whose text equals the string. contentEquals also matches
     * styled CharSequence text. It stops at the first match and returns false for other leaf
     * views.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
