/*
 * Read-only view of a badge: its count, mute state and highlight flag.
 */
package com.cynolio.service.model;

public interface BadgeSource {
    /**
     * 角标数据
     */
    int getCount();

    /**
     * 免打扰
     */
    boolean isMuted();

    /**
     * 高亮
     */
    boolean isHighlighted();
}
