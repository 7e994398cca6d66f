package com.cynolio.start;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.cynolio.R;
import com.cynolio.activity.SettingsActivity;
import com.cynolio.adapter.MainTabPagerAdapter;
import com.cynolio.common.widget.verify.VerificationCodeView;
import com.cynolio.friends.MeFragment;
import com.cynolio.register.ui.PhoneRegisterFragment;
import com.cynolio.service.session.ServiceManager;
import com.cynolio.trust.HomeFragment;
import com.google.android.material.tabs.TabLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The tests' side of the stand-in backend that build/test.sh starts: where it listens (cynolio.server), the
 * SMS codes it delivers to its output (the file cynolio.sms names), signing up through the login screens, and
 * waiting on the main looper for replies.
 */
public final class StandIn {
    private static final Random RANDOM = new Random();
    private static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<>();

    private StandIn() {
    }

    /** Fails, not skips, when the stand-in is not there: these tests run through build/test.sh. */
    public static void requireRunning() {
        String server = System.getProperty("cynolio.server");
        assertNotNull("cynolio.server is not set: run the tests with build/test.sh, which starts the stand-in", server);
        URI uri = URI.create(server);
        try (Socket ignored = new Socket(uri.getHost(), uri.getPort())) {
            // listening
        } catch (IOException e) {
            fail("the stand-in backend does not answer at " + server + " (build/test.sh starts it): " + e);
        }
        assertNotNull("cynolio.sms (the stand-in's output) is not set: run the tests with build/test.sh",
                System.getProperty("cynolio.sms"));
    }

    /**
     * Starts the launcher of the manifest as the host does and answers its storage request as a person taps
     * "allow" on the permission screen it opens (unless allowed on an earlier start); returns the launcher.
     */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = open(launch);
        ShadowActivity.IntentForResult asked = shadowOf(launcher).getNextStartedActivityForResult();
        if (asked == null) {
            // allowed on an earlier start in this test: the launcher asks no more
            pause(500);
            return launcher;
        }
        Intent ask = asked.intent;
        Activity permissionScreen = open(ask);
        ShadowActivity.PermissionsRequest request = shadowOf(permissionScreen).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        permissionScreen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        shadowOf(launcher).receiveResult(ask, shadowOf(permissionScreen).getResultCode(),
                shadowOf(permissionScreen).getResultIntent());
        pause(500);
        return launcher;
    }

    /** Opens the screen the intent names; closeAll() stops it. */
    public static Activity open(Intent intent) throws Exception {
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        OPENED.add(screen);
        return screen.get();
    }

    /**
     * Stops and destroys the opened screens, so that no later test finds the app in the foreground, and forgets the
     * screens they started, so that the next start finds only its own.
     */
    public static void closeAll() {
        for (ActivityController<? extends Activity> screen : OPENED) {
            screen.close();
        }
        OPENED.clear();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Waits until the app starts a screen of this class, passing over the others it starts; returns its intent. */
    public static Intent started(Class<? extends Activity> screen) throws Exception {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(screen.getName()));
        return next[0];
    }

    /** Waits until the app starts a screen of this class (passing over others), and opens it. */
    public static Activity open(Class<? extends Activity> screen) throws Exception {
        return open(started(screen));
    }

    /** Selects the tab of the main screen; returns its page. */
    public static View page(Activity welcome, MainTabPagerAdapter.TabType tab, Class<? extends Fragment> page)
            throws Exception {
        until(() -> shown(welcome) instanceof HomeFragment && shown(welcome).getView() != null);
        ((TabLayout) welcome.findViewById(R.id.tab_layout)).getTabAt(tab.index).select();
        for (Fragment shown : shown(welcome).getChildFragmentManager().getFragments()) {
            if (page.isInstance(shown)) {
                return shown.getView();
            }
        }
        throw new AssertionError(page.getSimpleName() + " is not on the main screen");
    }

    /** The shown view under root that shows this text (not as typed input), or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && !(root instanceof EditText) && root.isShown()
                && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view of this class under root, root included, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list row (a child of a RecyclerView) under root that shows this text. */
    public static View row(View root, String text) {
        View row = withText(root, text);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Taps the row (or the view) showing this text once it is shown. */
    public static void tap(View in, String text) throws Exception {
        until(() -> withText(in, text) != null);
        View view = withText(in, text);
        while (view.getParent() instanceof View && !(view.getParent() instanceof RecyclerView) && !view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** A finger's tap: touch down and up at the centre of the view, dispatched through its window. */
    public static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The fragment the launcher shows in its container: the login screens or the main screen. */
    public static Fragment shown(Activity welcome) {
        return ((FragmentActivity) welcome).getSupportFragmentManager().findFragmentById(R.id.sub_container);
    }

    /** Types the phone on the login screen and taps login; returns the code the SMS brings. */
    public static String askCode(Activity welcome, String mobile) throws Exception {
        ((EditText) welcome.findViewById(R.id.phone)).setText(mobile);
        welcome.findViewById(R.id.login).performClick();
        until(() -> welcome.findViewById(R.id.verify) != null && welcome.findViewById(R.id.verify).isShown());
        return smsCode(mobile);
    }

    public static void typeCode(Activity screen, String code) {
        ((VerificationCodeView) screen.findViewById(R.id.verify)).getEditText().setText(code);
    }

    /**
     * A new user as a person makes one: the app started, a new phone typed, the SMS code typed, the nick set;
     * returns the launcher showing the main screen.
     */
    public static Activity signUp(String mobile, String nick) throws Exception {
        Activity welcome = launch();
        typeCode(welcome, askCode(welcome, mobile));
        until(() -> welcome.findViewById(R.id.nick_et) != null && welcome.findViewById(R.id.nick_et).isShown());
        ((EditText) welcome.findViewById(R.id.nick_et)).setText(nick);
        welcome.findViewById(R.id.sure_btn).performClick();
        until(() -> shown(welcome) instanceof HomeFragment);
        return welcome;
    }

    /** Me → 设置 → 退出登录 → confirm, as a person logs out; the launcher shows the login screen again, uncovered. */
    public static void logOut(Activity welcome) throws Exception {
        page(welcome, MainTabPagerAdapter.TabType.SETTING, MeFragment.class).findViewById(R.id.setting).performClick();
        open(SettingsActivity.class).findViewById(R.id.logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        until(() -> shown(welcome) instanceof PhoneRegisterFragment);
        shadowOf(Looper.getMainLooper()).idle();
        // uncovered: the last login's 设置昵称 is not pushed over it
        assertNull(welcome.findViewById(R.id.nick_et));
    }

    /** Logs the user out, as Settings does, and closes the screens opened so far. */
    public static void signOut() throws Exception {
        ServiceManager.getInstance().getAuthRepo().logout();
        pause(1000);
        closeAll();
    }

    /** A mobile number that no earlier run has registered. */
    public static String newMobile() {
        return "139" + String.format("%08d", RANDOM.nextInt(100_000_000));
    }

    /** The code of the last SMS the stand-in delivered to this mobile. */
    public static String smsCode(String mobile) throws Exception {
        Pattern sms = Pattern.compile("SMS to \\+\\d+-" + mobile + ": code (\\d+)");
        String code = null;
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("cynolio.sms")), StandardCharsets.UTF_8);
        for (String line : lines) {
            Matcher m = sms.matcher(line);
            if (m.find()) {
                code = m.group(1);
            }
        }
        assertNotNull("no SMS to " + mobile + " in the stand-in's output", code);
        return code;
    }

    /** Runs the main looper until the live data holds a value (observed, as a screen observes it). */
    public static <T> T await(LiveData<T> live) throws Exception {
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

    /** Runs the main looper for a while, as a person pauses between steps (a closing socket closes). */
    public static void pause(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        until(() -> System.currentTimeMillis() > end);
    }

    /**
     * The app left for a while, as a person leaves it by Home and comes back: every opened screen stops; those that
     * had finished are destroyed, as the system does, and the others restart and resume.
     */
    public static void away(long millis) throws Exception {
        for (ActivityController<? extends Activity> screen : OPENED) {
            screen.pause().stop();
        }
        pause(millis);
        for (Iterator<ActivityController<? extends Activity>> it = OPENED.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> screen = it.next();
            if (screen.get().isFinishing()) {
                screen.destroy();
                it.remove();
            } else {
                screen.restart().resume();
            }
        }
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting on the stand-in");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
