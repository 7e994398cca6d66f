/*
 * Packs an interval setting into a long: bit 0 marks it enabled, bits 1 to 4 hold a code and bit 5
 * is a separate mark. encodeInterval writes the code and the enabled bit, decodeCode reads the
 * code, and getIntervalMillis maps it to a duration.
 */
package com.cynolio.service.model;

/**
 * 时间间隔的编解码
 *
 */
public class IntervalCodec {

    public static final int MILLIS_PER_SECOND = 1000;
    public static final int MAX_KIND = 5;
    public static final int KIND_NONE = 0;
    public static final int KIND_BASIC = 1;
    public static final int VERSION_1 = 1;
    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;
    public static final int STATE_SECOND = 2;
    public static final int STATE_THIRD = 3;
    public static final int STATE_FOURTH = 4;
    public static final int STATE_FIFTH = 5;
    public static final int STATE_SIXTH = 6;
    public static final int STATE_SEVENTH = 7;
    public static final int FLAG_MARK = 1 << 5;

    /**
     * 获取间隔时长
     */
    public static long getIntervalMillis(long encoded) {
        // Codes 1 to 7 give 5 s, 10 s, 30 s, 5 min, 1 h, 1 day and 1 week; 0 and 8 to 15 give
        // Long.MAX_VALUE, and the enabled bit is not consulted.
        switch (decodeCode(encoded)) {
            case STATE_ON /* 1 */:
                return 5000;
            case STATE_SECOND /* 2 */:
                return 10000;
            case STATE_THIRD /* 3 */:
                return 30000;
            case STATE_FOURTH /* 4 */:
                return 300000;
            case STATE_FIFTH /* 5 */:
                return 3600000;
            case STATE_SIXTH /* 6 */:
                return 86400000;
            case STATE_SEVENTH /* 7 */:
                return 604800000;
            default:
                return Long.MAX_VALUE;
        }
    }
    // 编码
    public static long encodeInterval(long base, int code) {
        long value = base;
        // ORs into base without clearing it; e.g. base 0 and code 3 give 6, then 7, which decodes
        // back to 3. A code of 16 or more reaches bit 5, the FLAG_MARK bit.
        value |= code << 1;
        return value | 1;
    }
    // 启用
    public static boolean isEnabled(long encoded) {
        return (encoded & 1) != 0;
    }
    // 编码获取
    public static int decodeCode(long encoded) {
        return (int) ((encoded >> 1) & ((long) BitFlags.BIT_4 * BitFlags.BIT_4 - 1));
    }

    public static long withFlag(long encoded) {
        return encoded | (long) FLAG_MARK;
    }

    // 获取标记
    public static boolean hasFlag(long encoded) {
        return (encoded & (long) FLAG_MARK) != 0;
    }
}
