package com.cynolio.base.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size in px of the default display, read when the class loads.
 */
public final class ScreenUtils {

    private static final DisplayMetrics METRICS = Resources.getSystem().getDisplayMetrics();

    public static int screenWidth = METRICS.widthPixels;
    public static int screenHeight = METRICS.heightPixels;

    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp(float dp) {
        return Math.round(dp * METRICS.density);
    }
}
