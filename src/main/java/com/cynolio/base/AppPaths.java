package com.cynolio.base;

import android.content.Context;

/**
 * Directories in the app's internal storage.
 */
public final class AppPaths {

    /** files dir of the app */
    public static String dataDir;
    /** cache dir of the app */
    public static String cacheDir;

    static void init(Context context) {
        dataDir = context.getFilesDir().getAbsolutePath();
        cacheDir = context.getCacheDir().getAbsolutePath();
    }
}
