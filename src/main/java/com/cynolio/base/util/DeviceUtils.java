package com.cynolio.base.util;

import android.content.Context;
import android.os.Build;

public final class DeviceUtils {

    /** Maker, model, Android release and screen size, e.g. "Google Pixel 7 Android 14 1080x2400". */
    public static String getDeviceInfo(Context context) {
        android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE
                + " " + dm.widthPixels + "x" + dm.heightPixels;
    }
}
