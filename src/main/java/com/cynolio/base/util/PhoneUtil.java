package com.cynolio.base.util;

import android.text.TextUtils;

/**
 * Phone numbers of the address book: mainland mobile numbers are 11 digits starting with 1.
 */
public final class PhoneUtil {

    /**
     * The digits only, without the +86 / 0086 / 86 country prefix of a mainland mobile number,
     * e.g. "+86 138-0013-8000" gives "13800138000"; null stays null.
     */
    public static String normalize(String number) {
        if (number == null) return null;
        String digits = number.replaceAll("[^0-9+]", "");
        String local = digits.replaceFirst("^(\\+86|0086|86)", "");
        if (local.matches("1\\d{10}")) return local;
        return digits;
    }

    public static String normalizeNumber(String number) {
        return normalize(number);
    }

    public static boolean isMobile(String number) {
        return !TextUtils.isEmpty(number) && normalize(number).matches("1[3-9]\\d{9}");
    }

    public static boolean isMobileNumber(String number) {
        return isMobile(number);
    }

    /** 3 to 20 digits, with an optional leading +, once separators are dropped. */
    public static boolean isPhoneNumber(String number) {
        return !TextUtils.isEmpty(number) && number.replaceAll("[\\s\\-()]", "").matches("\\+?\\d{3,20}");
    }
}
