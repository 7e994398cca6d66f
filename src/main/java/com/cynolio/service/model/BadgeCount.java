/*
 * Badge whose count is fixed at construction while muted stays publicly writable. The chained
 * constructors default count to 0 and muted to false; it reports through BadgeSource and never
 * highlights.
 */
package com.cynolio.service.model;

/**
 * 角标
 */
public final class BadgeCount implements BadgeSource {
    public final int type;
    public boolean muted;
    public static final int MAX_COUNT = 99;
    private int count;

    public BadgeCount(int type) {
        this(type, 0, false);
    }

    public BadgeCount(int type, int count) {
        this(type, count, false);
    }

    public BadgeCount(int type, boolean muted) {
        this(type, 0, muted);
    }

    public BadgeCount(int type, int count, boolean muted) {
        this.type = type;
        this.count = count;
        this.muted = muted;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isMuted() {
        return muted;
    }

    @Override
    public boolean isHighlighted() {
        return false;
    }

    /**
     * Caps the label: 100 or more shows a three-dot mark, 0 shows empty text, and anything else,
     * negatives included, shows plain digits, e.g. 7 gives "7".
     */
    public String getDisplayText() {
        if (count > MAX_COUNT) {
            return "···";
        } else if (count == 0) {
            return "";
        }
        return String.valueOf(count);
    }
}
