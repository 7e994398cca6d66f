/*
 * Builds search-result text with the matched part coloured: an optional string-resource prefix,
 * then the text, with a ForegroundColorSpan over the range only when the range belongs to this
 * text.
 */
package com.cynolio.helper;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.cynolio.base.search.SearchQuery;

/**
 * 搜索结果高亮：把命中的部分染色
 */
public class SpanUtils {

    /**
     * 命中所在的文字，命中部分染色
     */
    public static CharSequence colorRange(Context context, SearchQuery.ColoredRange range, @ColorRes int color) {
        // Uses the range's own text with no prefix, so the text check below passes whenever
        // range.text is not null.
        return highlightMatch(context, range.text, 0, range, color);
    }

    /**
     * prefix（0 为没有）加上 text；range 落在 text 上时，命中部分染色
     */
    public static CharSequence highlightMatch(Context context, String text, @StringRes int prefix,
                                              SearchQuery.ColoredRange range, @ColorRes int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (prefix != 0) {
            builder.append(context.getString(prefix));
        }
        if (text == null) {
            return builder;
        }
        // Span positions are shifted past the prefix: with a 6-character prefix, range 2..5
        // colours characters 8..11.
        final int offset = builder.length();
        builder.append(text);
        // A different text, an empty or reversed range, or a range outside the text leaves the
        // result uncoloured instead of failing in setSpan.
        if (range != null && text.equals(range.text)
                && range.start >= 0 && range.start < range.end && range.end <= text.length()) {
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, color)),
                    offset + range.start, offset + range.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
