/*
 * Drives the permission flow end to end: the helper starts the permission screen for a result, the
 * test plays the system's answer to each request that screen makes, and then it hands the screen's
 * result back to the helper, whose LiveData holds the overall answer. setUp must register the
 * screen intent before the helper is built, because the helper starts whatever intent is
 * registered. The rationale handler is held in a global registry, so the test that installs one
 * clears it again at its end.
 */
package com.cynolio.base;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.lifecycle.LiveData;

import com.cynolio.base.permission.PermissionArgs;
import com.cynolio.base.permission.PermissionHandlerRegistry;
import com.cynolio.base.permission.PermissionHelper;
import com.cynolio.common.permission.PermissionUI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The permission screen as the helper starts it and reads its result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionScreenTest {

    private static final String CAMERA = Manifest.permission.CAMERA;

    private Activity activity;
    private PermissionHelper helper;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Without this intent the activity started by the helper would not be the screen class,
        // and building it from the captured intent would fail.
        PermissionArgs.setIntent(new Intent(activity, PermissionUI.class));
        helper = new PermissionHelper(activity);
    }

    /**
     * Asks for CAMERA and RECORD_AUDIO through the helper and runs the permission screen it
     * starts, the system answering CAMERA with cameraAnswer.
     */
    private PermissionUI runScreen(LiveData<Boolean>[] result, boolean systemAsksAgain, int cameraAnswer) {
        // CAMERA starts out denied so the screen has to ask for it and cannot skip it as already
        // granted.
        shadowOf(activity.getApplication()).denyPermissions(CAMERA);
        // systemAsksAgain sets shouldShowRequestPermissionRationale for CAMERA; the second test
        // shows that false here, meaning the system won't ask again, is the case that reaches the
        // rationale handler.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, systemAsksAgain);
        // Request code 5 is the same code that returnResult hands back to the helper.
        result[0] = helper.request(5, CAMERA, Manifest.permission.RECORD_AUDIO);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        PermissionUI screen = Robolectric.buildActivity(PermissionUI.class, intent).setup().get();
        // The screen asks for one permission per request, so the first request holds CAMERA alone
        // even though two were passed to the helper.
        assertArrayEquals(new String[]{CAMERA}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                new String[]{CAMERA}, new int[]{cameraAnswer});
        return screen;
    }

    /**
     * Plays the framework's part by passing the finished screen's result code and intent to the
     * helper under request code 5; checking isFinishing first shows the screen has already settled
     * its answer.
     */
    private void returnResult(PermissionUI screen) {
        assertTrue(screen.isFinishing());
        helper.onActivityResult(5, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void theScreenAsksEachPermissionInTurnAndAnswersTrueWhenAllAreGranted() {
        LiveData<Boolean>[] result = new LiveData[1];
        PermissionUI screen = runScreen(result, true, PackageManager.PERMISSION_GRANTED);
        // After CAMERA is granted the screen stays open and moves on to RECORD_AUDIO, which is its
        // next request.
        assertFalse(screen.isFinishing());
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        returnResult(screen);
        assertEquals(Boolean.TRUE, result[0].getValue());
    }

    @Test
    public void aDenialAnswersFalseAndOnlyADenialForGoodGoesToTheRationaleHandler() {
        List<String> explained = new ArrayList<>();
        // The handler records which permission it was asked to explain and calls back at once, so
        // the flow goes on as if the user had closed the explanation.
        PermissionHandlerRegistry.register((context, permission, callback) -> {
            explained.add(permission);
            callback.onRequestResult(permission);
        });
        LiveData<Boolean>[] result = new LiveData[1];

        // A denial while the system may still ask again skips the handler and still answers false.
        returnResult(runScreen(result, true, PackageManager.PERMISSION_DENIED));
        assertTrue(explained.isEmpty());
        assertEquals(Boolean.FALSE, result[0].getValue());

        returnResult(runScreen(result, false, PackageManager.PERMISSION_DENIED));
        assertEquals("[" + CAMERA + "]", explained.toString());
        assertEquals(Boolean.FALSE, result[0].getValue());
        // Clears the global handler so that it does not run in any other test.
        PermissionHandlerRegistry.register(null);
    }
}
