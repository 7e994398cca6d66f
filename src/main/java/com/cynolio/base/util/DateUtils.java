package com.cynolio.base.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time formatting and parsing in the device's time zone.
 */
public final class DateUtils {

    /** Date and time, as the trade server writes its times and as transfer times are shown. */
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String TIME_FORMAT = DATE_TIME_PATTERN;
    public static final String TIME_PATTERN = DATE_TIME_PATTERN;

    public enum DateFormatType {
        /**
         * Time of a message: "HH:mm" today, "MM-dd HH:mm" earlier this year, else
         * "yyyy-MM-dd HH:mm".
         */
        LONG
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static String format(long millis, DateFormatType type) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        Calendar today = Calendar.getInstance();
        String pattern;
        if (time.get(Calendar.YEAR) != today.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else if (time.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "HH:mm";
        }
        return format(millis, pattern);
    }

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String formatTime(long millis, String pattern) {
        return format(millis, pattern);
    }

    /** The day of the time, "yyyy-MM-dd". */
    public static String formatDay(long millis) {
        return format(millis, "yyyy-MM-dd");
    }

    /** Millis of text read with pattern; 0 when it is empty or does not parse. */
    public static long parse(String text, String pattern) {
        if (TextUtils.isEmpty(text)) return 0;
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static long toMillis(String pattern, String text) {
        return parse(text, pattern);
    }

    /** Millis to whole seconds, rounded half up; negative stays negative. */
    public static long toSeconds(long millis) {
        return Math.round(millis / 1000.0);
    }
}
