/*
 * Exercises PermissionHelper and PermissionManager on a plain activity, with PermissionArgs
 * pointed at the permission screen by class name. A permission already held is answered at once
 * without starting anything. A missing permission starts the screen for result under the request
 * code, and only a result with that code answers it. A guarded target intent starts only after a
 * grant. The manager collects answers until createResultIntent hands them out and clears them.
 */
package com.cynolio.base;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.lifecycle.LiveData;

import com.cynolio.base.permission.PermissionAction;
import com.cynolio.base.permission.PermissionArgs;
import com.cynolio.base.permission.PermissionHelper;
import com.cynolio.base.permission.PermissionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionFlowTest {

    /**
     * Compared with the component of the started intent; the class is only named as a string,
     * never loaded.
     */
    private static final String SCREEN = "com.cynolio.common.permission.PermissionUI";
    private static final String CAMERA = Manifest.permission.CAMERA;

    private Activity activity;
    /**
     * Records each onPermissionResult call as "code=granted", so the tests can check the order and
     * values of the callbacks.
     */
    private final List<String> hook = new ArrayList<>();
    private PermissionHelper helper;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs before each test on a fresh activity, so started intents and the hook list from one
        // test never reach another.
        PermissionArgs.setIntent(new Intent().setClassName(activity, SCREEN));
        helper = new PermissionHelper(activity) {
            @Override
            protected void onPermissionResult(int requestCode, boolean granted) {
                hook.add(requestCode + "=" + granted);
            }
        };
    }

    @Test
    public void aHeldPermissionAnswersTrueWithoutAsking() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        // The answer is synchronous: the LiveData already holds TRUE, nothing is started, and the
        // hook has fired.
        LiveData<Boolean> result = helper.request(7, CAMERA);
        assertEquals(Boolean.TRUE, result.getValue());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("[7=true]", hook.toString());
    }

    @Test
    public void aMissingPermissionIsAskedOnThePermissionScreenWhoseResultAnswers() {
        shadowOf(activity.getApplication()).denyPermissions(CAMERA);
        // observe starts the request as well, so the permission screen is launched here.
        LiveData<Boolean> denied = helper.observe(7, CAMERA);
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SCREEN, asked.intent.getComponent().getClassName());
        assertEquals(7, asked.requestCode);
        assertArrayEquals(new String[]{CAMERA}, PermissionArgs.getPermissions(asked.intent));

        // A result under a different request code is ignored, leaving the value null.
        helper.onResult(8, Activity.RESULT_OK, null); // another request's result
        assertNull(denied.getValue());
        // A cancelled result answers FALSE for request 7.
        helper.onResult(7, Activity.RESULT_CANCELED, null);
        assertEquals(Boolean.FALSE, denied.getValue());

        // onActivityResult routes the same way as onResult. RESULT_OK answers TRUE for the whole
        // request, both permissions together.
        LiveData<Boolean> granted = helper.request(9, CAMERA, Manifest.permission.RECORD_AUDIO);
        helper.onActivityResult(9, Activity.RESULT_OK, null);
        assertEquals(Boolean.TRUE, granted.getValue());
        assertEquals("[7=false, 9=true]", hook.toString());
    }

    @Test
    public void aScreenGuardedByAPermissionOpensOnlyOnceItIsGranted() {
        Intent target = new Intent().setClassName(activity, "com.example.Target");
        shadowOf(activity.getApplication()).denyPermissions(CAMERA);
        // With no target, the call returns false when the permission is missing and still starts
        // the permission screen. That start is then drained, so the next read sees only the later
        // one.
        assertFalse(PermissionManager.getInstance().requestPermission(activity, CAMERA, null));
        shadowOf(activity).getNextStartedActivity();

        PermissionManager.getInstance().requestPermission(activity, target, CAMERA);
        Intent screen = shadowOf(activity).getNextStartedActivity();
        PermissionAction action = PermissionArgs.getAction(screen);
        // A denied answer starts nothing; a granted answer starts the guarded target intent.
        action.onResult(activity, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());
        action.onResult(activity, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("com.example.Target", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        // Once the permission is held, the target starts directly, without the permission screen.
        PermissionManager.getInstance().requestPermission(activity, target, CAMERA);
        assertEquals("com.example.Target", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theScreenResultCarriesTheAnswersGatheredSinceTheLastOne() {
        // Answers from separate calls accumulate in order: CAMERA granted, then RECORD_AUDIO
        // denied.
        PermissionManager.getInstance().onRequestPermissionsResult(new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        PermissionManager.getInstance().onRequestPermissionsResult(new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        Intent result = PermissionManager.createResultIntent(null);
        assertArrayEquals(new String[]{CAMERA, Manifest.permission.RECORD_AUDIO}, result.getStringArrayExtra(PermissionManager.EXTRA_PERMISSIONS));
        assertArrayEquals(new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}, result.getIntArrayExtra(PermissionManager.EXTRA_GRANT_RESULTS));
        // createResultIntent clears what it hands out, so a second call carries an empty array.
        assertEquals(0, PermissionManager.createResultIntent(null).getStringArrayExtra(PermissionManager.EXTRA_PERMISSIONS).length);
    }
}
