package com.cynolio.base.search;

import android.text.TextUtils;

/**
 * A search keyword typed by the user, trimmed; a text matches when the keyword stands in it,
 * letters in either case.
 */
public class SearchQuery {

    public final String keyword;
    public final int matchMode;

    public SearchQuery(String text) {
        this.keyword = text == null ? "" : text.trim();
        this.matchMode = SearchUtil.MATCH_CONTAINS;
    }

    public boolean isEmpty() {
        return keyword.isEmpty();
    }

    public boolean matches(String text) {
        return findRange(text) != null;
    }

    public boolean contains(String text) {
        return matches(text);
    }

    /** Where the keyword stands in text, or null when it does not. */
    public ColoredRange findRange(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        int[] positions = SearchUtil.matchPositions(keyword, text, matchMode);
        return positions == null ? null : new ColoredRange(text, positions[0], positions[1]);
    }

    /**
     * The matched text and the range [start, end) of the keyword in it, to be coloured.
     */
    public static final class ColoredRange {
        public final String text;
        public final int start;
        public final int end;

        public ColoredRange(String text, int start, int end) {
            this.text = text;
            this.start = start;
            this.end = end;
        }
    }
}
