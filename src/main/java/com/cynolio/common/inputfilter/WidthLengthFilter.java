/*
 * An InputFilter that limits text by display width instead of character count, counting Han
 * characters as 2 and other characters as 1. filter works out how much width the kept text leaves,
 * and truncate cuts the incoming text to fit without splitting a surrogate pair.
 */
package com.cynolio.common.inputfilter;

import android.os.Build;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

/**
 * 输入框宽度限制
 */
public class WidthLengthFilter implements InputFilter {
    private int maxLength;

    public WidthLengthFilter(int maxWidth) {
        this.maxLength = maxWidth;
    }


    @Override
    public CharSequence filter(CharSequence charSequence, int start, int end, Spanned spanned, int dstart, int dend) {
        // Room left is maxLength minus the width of the text that is kept (excluding the replaced
        // range), never below 0. Example: limit 10, text "ab你" (4), input "你好世界" (8) becomes "你好世" (6).
        int keptWidth = measureWidth(spanned) - measureWidth(spanned.subSequence(dstart, dend));
        return truncate(charSequence.toString(), Math.max(maxLength - keptWidth, 0));
    }

    /**
     * Counts per UTF-16 unit, so a character outside the basic plane counts its two halves as 1
     * each, 2 in total, which matches what truncate charges for it.
     */
    public static int measureWidth(CharSequence str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        int count = 0;
        char[] cs = str.toString().toCharArray();
        for (char c : cs) {
            if (isWideChar(c)) {
                //汉字
                count += 2;
            } else {
                count += 1;
            }
        }
        return count;
    }

    private static String truncate(String str, int maxWidth) {
        // A zero budget gives an empty string, and text that already fits is returned unchanged.
        if (maxWidth == 0) {
            return "";
        }
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        if (measureWidth(str) <= maxWidth) {
            return str;
        }

        StringBuilder result = new StringBuilder();
        char[] cs = str.toCharArray();
        int count = 0;
        for (int i = 0; i < cs.length; i++) {
            char c = cs[i];
            if (isWideChar(c)) {
                count += 2;
            } else {
                count += 1;
            }
            // A surrogate pair costs its high half's width plus 1, and its low half is appended
            // without being counted again. Example with a limit of 3 and "a", a two-unit emoji,
            // then "b": 'a' reaches 1, the pair reaches 3 and is kept, and 'b' reaches 4 and stops
            // the loop, so "b" is cut.
            boolean pair = Character.isHighSurrogate(c) && i + 1 < cs.length
                    && Character.isLowSurrogate(cs[i + 1]);
            if (pair) {
                count += 1;
            }
            if (count > maxWidth) {
                break;
            } else {
                result.append(c);
                if (pair) {
                    result.append(cs[++i]);
                }
            }
        }
        return result.toString();
    }

    private static boolean isWideChar(int c) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Character.UnicodeScript script = Character.UnicodeScript.of(c);
            return script == Character.UnicodeScript.HAN;
        } else {
            return Character.isIdeographic(c);
        }
    }
}
