package com.cynolio.base.search;

import java.util.Locale;

public final class SearchUtil {

    /** The keyword stands in the text as it is, letters in either case. */
    public static final int MATCH_CONTAINS = 0;

    /**
     * Where the keyword stands in the text: {start, end} (end exclusive) of its first occurrence;
     * null when either is null or it does not occur.
     */
    public static int[] matchPositions(String keyword, String text, int matchMode) {
        if (keyword == null || text == null) {
            return null;
        }
        int start = text.toLowerCase(Locale.ROOT).indexOf(keyword.toLowerCase(Locale.ROOT));
        return start < 0 ? null : new int[]{start, start + keyword.length()};
    }
}
