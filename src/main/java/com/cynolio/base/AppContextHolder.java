package com.cynolio.base;

import android.content.Context;

/**
 * Process-wide application context and the uid of the logged-in session (0 while nobody is
 * logged in).
 */
public final class AppContextHolder {

    public static Context appContext;

    private static volatile long sessionId;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static long getSessionId() {
        return sessionId;
    }

    public static void setSessionId(long id) {
        sessionId = id;
    }

    /**
     * The logged-in user is the session's uid.
     */
    public static long getUserId() {
        return sessionId;
    }
}
