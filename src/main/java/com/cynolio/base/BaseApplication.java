package com.cynolio.base;

import android.app.Application;
import android.content.Context;

/**
 * Base of the app's Application: keeps the instance and the application context for every process
 * and fills AppContextHolder and AppPaths before subclasses set up their modules.
 */
public class BaseApplication extends Application {

    protected static BaseApplication instance;
    protected static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        AppContextHolder.init(appContext);
        AppPaths.init(appContext);
    }
}
