/*
 * Keeps bit flags in a RecentContact's long tag, where each public method reads or rewrites only
 * its own bit and leaves the other bits as they are. Flag 1 is tied to the sticky time: marking it
 * stamps the current time in milliseconds, and clearing it resets that time to 0.
 */
package com.cynolio.service.util;

import com.cynolio.service.entity.RecentContact;

public class EntityFlags {

    /**
     * Each constant is a distinct single bit (1, 2 and 4), so the flags can be combined with OR
     * and tested independently.
     */
    public interface Flags {
        long FLAG_1 = 1;
        long FLAG_2 = 1 << 1;
        long FLAG_4 = 1 << 2;
    }

    private static void addFlags(RecentContact recent, long flagsToSet) {
        long current = recent.getTag();
        current |= flagsToSet;
        recent.setTag(current);
    }

    /**
     * ANDs the tag with the complement of the bits, so tag 0b111 with bits 0b010 becomes 0b101.
     */
    private static void removeFlags(RecentContact recent, long flagsToRemove) {
        long current = maskFlags(recent, ~flagsToRemove);
        recent.setTag(current);
    }

    /**
     * True only when every bit in flags is set. Tag 0b001 with flags 0b011 masks to 0b001, which
     * differs from 0b011, so the result is false.
     */
    private static boolean hasFlags(RecentContact recent, long flags) {
        long current = maskFlags(recent, flags);
        return (current == flags);
    }

    private static long maskFlags(RecentContact recent, long mask) {
        long current = recent.getTag();
        current &= mask;
        return current;
    }

    /**
     * Returns 1 when flag 1 is set and 0 otherwise, rather than a boolean.
     */
    public static long getFlag1(RecentContact recent) {
        return maskFlags(recent, Flags.FLAG_1);
    }

    public static boolean isFlag1(RecentContact recent) {
        return hasFlags(recent, Flags.FLAG_1);
    }

    public static void clearFlag1(RecentContact recent) {
        removeFlags(recent, Flags.FLAG_1);
        recent.setStickyTime(0);
    }

    public static void markFlag1(RecentContact recent) {
        addFlags(recent, Flags.FLAG_1);
        recent.setStickyTime(System.currentTimeMillis());
    }

    public static boolean isFlag2(RecentContact recent) {
        return hasFlags(recent, Flags.FLAG_2);
    }

    public static void addFlag2(RecentContact recent) {
        addFlags(recent, Flags.FLAG_2);
    }

    public static void removeFlag2(RecentContact recent) {
        removeFlags(recent, Flags.FLAG_2);
    }

    public static boolean isFlag4(RecentContact recent) {
        return hasFlags(recent, Flags.FLAG_4);
    }

    public static void addFlag4(RecentContact recent) {
        addFlags(recent, Flags.FLAG_4);
    }

    public static void removeFlag4(RecentContact recent) {
        removeFlags(recent, Flags.FLAG_4);
    }
}
