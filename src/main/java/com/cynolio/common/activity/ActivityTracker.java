/*
 * Keeps a process-wide record of the app's activities, updated by lifecycle callbacks that init
 * registers. Created activities are appended to a list and removed when destroyed, so the last
 * entry is the newest live one. Resume and pause track the foreground activity and flip the shared
 * back-handled flag, which a background detector also clears. init must run with the Application
 * before getBackState or isBackHandled is used, because backState stays null until then.
 */
package com.cynolio.common.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class ActivityTracker {
    private final List<Activity> activities = new ArrayList<>();
    private Activity resumedActivity;
    private ActivityFlag backState;

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * tracker.
     */
    static volatile ActivityTracker instance;

    public static ActivityTracker getInstance() {
        if (instance == null) {
            synchronized (ActivityTracker.class) {
                if (instance == null) {
                    instance = new ActivityTracker();
                }
            }
        }
        return instance;
    }

    private ActivityTracker() {
    }

    public final void init(Application context) {
        registerLifecycleCallbacks(context);
        backState = new ActivityFlag(context);
        // The detector's background callback clears the flag, alongside the clearing that
        // onActivityPaused does.
        new AppBackgroundDetector() {
            @Override
            protected void onBackground() {
                backState.setBackHandled(false, false);
            }
        }.start(context);
    }

    public final void onActivityStarted2(Activity activity) {
    }

    public final void onActivityStopped2(Activity activity) {
    }

    public final ActivityFlag getBackState() {
        return backState;
    }

    public final boolean isBackHandled() {
        return backState.getBackHandled();
    }

    public final boolean containsActivity(Activity activity) {
        return activities.contains(activity);
    }

    /**
     * Returns the most recently created activity that is not yet destroyed, or null when none is
     * live. This follows creation order, not focus order.
     */
    public final Context getTopActivity() {
        int size = activities.size();
        return size > 0 ? (Context) activities.get(size - 1) : null;
    }

    public final boolean isResumed(Activity act) {
        return resumedActivity == act;
    }

    @TargetApi(14)
    private void registerLifecycleCallbacks(Application context) {
        context.registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
    }

    @TargetApi(14)
    private final class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.add(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            resumedActivity = activity;
            backState.setBackHandled(true, true);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Pause always clears the field, so isResumed is true only between the resume and the
            // pause of that same activity.
            resumedActivity = null;
            backState.setBackHandled(false, true);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle savedInstanceState) {
        }
    }

    public final void onActivityPausedHook(Activity act) {
    }

    public final void onActivityDestroyedHook(Activity context) {
    }
}
