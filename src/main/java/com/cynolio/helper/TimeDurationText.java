/*
 * Maps a duration code from 1 to 7 to its localized label, from five seconds up to one week, read
 * through the application context.
 */
package com.cynolio.helper;

import com.cynolio.R;
import com.cynolio.base.AppContextHolder;

public class TimeDurationText {

    public static String getDurationText(int duration) {
        // For example, 3 returns the thirty_second string. Codes outside 1..7, including 0, return
        // null, so callers must handle null.
        switch (duration) {
            case 1:
                return AppContextHolder.getAppContext().getString(R.string.five_second);
            case 2:
                return AppContextHolder.getAppContext().getString(R.string.ten_second);
            case 3:
                return AppContextHolder.getAppContext().getString(R.string.thirty_second);
            case 4:
                return AppContextHolder.getAppContext().getString(R.string.five_minute);
            case 5:
                return AppContextHolder.getAppContext().getString(R.string.one_hour);
            case 6:
                return AppContextHolder.getAppContext().getString(R.string.one_day);
            case 7:
                return AppContextHolder.getAppContext().getString(R.string.one_week);
            default:
                return null;
        }
    }
}
