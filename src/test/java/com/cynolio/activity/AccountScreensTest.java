package com.cynolio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import com.cynolio.R;
import com.cynolio.base.AppContextHolder;
import com.cynolio.service.session.ServiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The account rows of the Me tab: change the bound mobile (A13) and log out (A12). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountScreensTest {

    @Before
    public void startServices() {
        // What EasyChatApplication sets up before any screen.
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        ServiceManager.init(app);
    }

    @Test
    public void accountSafetyOpensTheMobileChange() {
        AccountSafeActivity activity = Robolectric.setupActivity(AccountSafeActivity.class);

        activity.findViewById(R.id.change_mobile).performClick();

        assertEquals(ChangeMobileActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void confirmedLogoutEndsTheSession() {
        // EasyChatApplication's listener takes a kicked-out session back to the welcome screen.
        List<Integer> kicks = new ArrayList<>();
        ServiceManager.getInstance().setListener(new ServiceManager.AuthListener() {
            @Override
            public void onStateChanged(boolean isBound) {
            }

            @Override
            public void onKicked(int code) {
                kicks.add(code);
            }
        });
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);

        activity.findViewById(R.id.logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // 3: logged out.
        assertEquals(Collections.singletonList(3), kicks);
        assertTrue(activity.isFinishing());
    }
}
