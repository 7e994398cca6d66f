/*
 * Checks that AppLifecycleHelper reports foreground while at least one activity is started, and
 * notifies its two listener kinds in a fixed order. It also checks that ExLiveData delivers every
 * value posted before the looper runs, whereas MutableLiveData delivers only the last.
 */
package com.cynolio.base;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.ExLiveData;
import androidx.lifecycle.MutableLiveData;

import com.cynolio.base.lifecycle.AppLifecycleHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LifecycleTest {

    @Test
    public void appIsForegroundWhileAnActivityIsStarted() {
        AppLifecycleHelper.init(org.robolectric.RuntimeEnvironment.getApplication());
        List<String> events = new ArrayList<>();
        AppLifecycleHelper.addListener(new AppLifecycleHelper.ClipboardListener() {
            @Override
            public void onForeground() {
                events.add("fg");
            }

            @Override
            public void onBackground() {
                events.add("bg");
            }
        });
        AppLifecycleHelper.addListener(new AppLifecycleHelper.AppStateListener() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onResume() {
                events.add("resume");
            }

            @Override
            public void onStop() {
                events.add("stop");
            }
        });

        // The first activity brings the app to the foreground, adding "fg", "start" and "resume".
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(AppLifecycleHelper.isForeground());
        // moving from one screen to the next keeps the app in the foreground
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // Stopping the first adds nothing, since the second is still started.
        first.pause().stop();
        assertTrue(AppLifecycleHelper.isForeground());
        // Stopping the last started activity moves the app to the background, adding "bg" and then
        // "stop".
        second.pause().stop();
        assertFalse(AppLifecycleHelper.isForeground());
        assertEquals(Arrays.asList("fg", "start", "resume", "resume", "bg", "stop"), events);
    }

    @Test
    public void exLiveDataDeliversEveryPostedValue() {
        List<Integer> ex = new ArrayList<>();
        List<Integer> plain = new ArrayList<>();
        MutableLiveData<Integer> exLive = new ExLiveData<>();
        MutableLiveData<Integer> plainLive = new MutableLiveData<>();
        exLive.observeForever(ex::add);
        plainLive.observeForever(plain::add);
        // All three posts happen before the main looper runs. MutableLiveData keeps only the
        // latest pending value, so its observer sees 3 alone.
        for (int i = 1; i <= 3; i++) {
            exLive.postValue(i);
            plainLive.postValue(i);
        }
        // Delivery of posted values happens only here, when the paused main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1, 2, 3), ex);
        assertEquals(Arrays.asList(3), plain);
    }
}
