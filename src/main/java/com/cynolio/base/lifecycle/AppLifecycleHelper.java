package com.cynolio.base.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks whether the app is in the foreground by counting its started activities, and tells the
 * listeners when it enters or leaves the foreground.
 */
public final class AppLifecycleHelper {

    /**
     * onStart when the app enters the foreground, onResume on every activity resume, onStop when
     * the app leaves the foreground.
     */
    public interface AppStateListener {
        void onStart();

        void onResume();

        void onStop();
    }

    public interface ClipboardListener {
        void onForeground();

        void onBackground();

        /** The primary clip changed. */
        default void onClipboardChanged() {
        }

        /** The main thread went idle after the app entered the foreground. */
        default void onIdle() {
        }
    }

    private static final List<Object> listeners = new CopyOnWriteArrayList<>();
    private static int startedCount;
    private static boolean foreground;
    private static Application application;

    /**
     * Registers the activity callbacks once per application.
     */
    public static synchronized void init(Application app) {
        if (application == app) {
            return;
        }
        application = app;
        // a new application has no started activity and no listener yet
        startedCount = 0;
        foreground = false;
        listeners.clear();
        app.registerActivityLifecycleCallbacks(new Callbacks());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.addPrimaryClipChangedListener(() -> {
                for (Object l : listeners) {
                    if (l instanceof ClipboardListener) ((ClipboardListener) l).onClipboardChanged();
                }
            });
        }
    }

    public static boolean isForeground() {
        return foreground;
    }

    public static void addListener(AppStateListener listener) {
        listeners.add(listener);
    }

    public static void addListener(ClipboardListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(Object listener) {
        listeners.remove(listener);
    }

    private static void dispatchForeground(boolean enter) {
        foreground = enter;
        for (Object l : listeners) {
            if (l instanceof AppStateListener) {
                if (enter) ((AppStateListener) l).onStart();
                else ((AppStateListener) l).onStop();
            } else if (enter) {
                ((ClipboardListener) l).onForeground();
            } else {
                ((ClipboardListener) l).onBackground();
            }
        }
        if (enter) {
            Looper.myQueue().addIdleHandler(() -> {
                for (Object l : listeners) {
                    if (l instanceof ClipboardListener) ((ClipboardListener) l).onIdle();
                }
                return false;
            });
        }
    }

    private static final class Callbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            if (startedCount++ == 0 && !foreground) dispatchForeground(true);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            for (Object l : listeners) {
                if (l instanceof AppStateListener) ((AppStateListener) l).onResume();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // A configuration change stops and restarts the same activity: not a background move.
            if (--startedCount == 0 && !activity.isChangingConfigurations()) {
                dispatchForeground(false);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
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
}
