/*
 * Reports whether Build.MANUFACTURER contains the given literal, matched case-sensitively.
 */
package com.cynolio.common.inputfilter;

import android.os.Build;

public class MiuiUtil {

    public static boolean isXiaomi() {
        return Build.MANUFACTURER.contains("Xiaomi");
    }
}
