package com.cynolio.base.search;

import java.nio.charset.Charset;

/**
 * Index letters of names: a Latin first letter as itself, a common Chinese first character (level
 * one of GB2312, whose order is the pinyin order) as the initial of its pinyin.
 */
public final class NameIndexer {

    private static final Charset GB2312 = Charset.forName("GB2312");
    /** The first character of each initial in GB2312 order, A to Z without I, U and V. */
    private static final String FIRSTS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
    /** Code after the last character of level one. */
    private static final int LEVEL_ONE_END = 0xD7FA;
    private static final int[] BOUNDS = new int[FIRSTS.length()];

    static {
        for (int i = 0; i < BOUNDS.length; i++) {
            BOUNDS[i] = gbCode(FIRSTS.charAt(i));
        }
    }

    private static int gbCode(char c) {
        byte[] b = String.valueOf(c).getBytes(GB2312);
        return b.length == 2 ? ((b[0] & 0xff) << 8) | (b[1] & 0xff) : -1;
    }

    /** 'A'..'Z' for a Latin letter or a level-one character, else 0. */
    private static char letterOf(char c) {
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return Character.toUpperCase(c);
        }
        if (c < 0x4E00) {
            return 0;
        }
        int code = gbCode(c);
        if (code < BOUNDS[0] || code >= LEVEL_ONE_END) {
            return 0;
        }
        int i = BOUNDS.length - 1;
        while (code < BOUNDS[i]) {
            i--;
        }
        return LETTERS.charAt(i);
    }

    /**
     * The section ("A".."Z") of a name by its first character; null for an empty name or one that
     * starts with anything else.
     */
    public static String getSection(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        char letter = letterOf(name.charAt(0));
        return letter == 0 ? null : String.valueOf(letter);
    }

    public static String getIndexLetter(String name) {
        return getSection(name);
    }

    /**
     * Orders names character by character: characters without a letter first, then by letter,
     * within a letter Latin before Chinese and Chinese by pinyin. Null comes first.
     */
    public static int compare(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        int n = Math.min(a.length(), b.length());
        for (int i = 0; i < n; i++) {
            int d = Long.compare(weight(a.charAt(i)), weight(b.charAt(i)));
            if (d != 0) {
                return d;
            }
        }
        return a.length() - b.length();
    }

    private static long weight(char c) {
        char letter = letterOf(c);
        if (letter == 0) {
            return c;
        }
        long sub = c < 0x80 ? letter : 0x10000 + gbCode(c);
        return ((long) letter << 20) | sub;
    }
}
