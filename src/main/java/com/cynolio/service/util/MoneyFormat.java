/*
 * Turns decimal amount strings into scaled longs and formats cent counts as two-decimal strings
 * between a prefix and a suffix.
 */
package com.cynolio.service.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.Locale;

public class MoneyFormat {

    public static long multiplyToLong(String amount, int multiplier) {
        if (TextUtils.isEmpty(amount)) {
            return 0;
        }

        try {
            // longValue drops the fraction toward zero: "1.23" times 100 gives 123, and "0.015"
            // times 100 gives 1.5, which becomes 1. Text that BigDecimal cannot parse reaches the
            // catch and gives 0.
            return new BigDecimal(amount).multiply(new BigDecimal(multiplier)).longValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String formatCents(String prefix, int cents, String suffix) {
        float v = cents * 1.0f / 100.0f;
        // Cents 1234 with an empty prefix and suffix give "12.34".
        return String.format(Locale.CHINESE, "%s%.2f%s", prefix, v, suffix);
    }

    public static String formatCents(String prefix, long cents, String suffix) {
        float v = cents * 1.0f / 100.0f;
        return String.format(Locale.CHINESE, "%s%.2f%s", prefix, v, suffix);
    }
}
