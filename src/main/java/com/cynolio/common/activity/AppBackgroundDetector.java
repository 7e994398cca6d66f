/*
 * Counts started activities across the app, registered on the application by start, and calls
 * onBackground when the count drops to zero outside a configuration change. Only the start and
 * stop callbacks do anything; the others are empty.
 */
package com.cynolio.common.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * 应用切到后台的检测：最后一个可见的 Activity 停止时回调 onBackground
 */
public abstract class AppBackgroundDetector implements Application.ActivityLifecycleCallbacks {

    private int startedCount;

    /**
     * Registration goes through the application context, so any context may be passed. start must
     * run before activities start, because the count begins at 0 and an activity started earlier
     * would drive it below zero when it stops.
     */
    public final void start(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    protected abstract void onBackground();

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // 配置变化引起的重建不算切到后台
        if (--startedCount == 0 && !activity.isChangingConfigurations()) {
            onBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
