package com.cynolio.base.core;

import android.app.Application;
import android.content.Context;

import com.cynolio.base.lifecycle.AppLifecycleHelper;

/**
 * Sets up the base layer in the main process.
 */
public final class BaseInitializer {

    public static void init(Context context) {
        AppLifecycleHelper.init((Application) context.getApplicationContext());
    }
}
