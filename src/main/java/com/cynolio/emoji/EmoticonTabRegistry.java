/*
 * Holds the panel's extra tabs in one shared instance. The list is created empty here and is
 * handed out only as a read-only view.
 */
package com.cynolio.emoji;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 表情标签（emoji 之外的分类）。本应用只带 emoji 一类，这里没有别的标签。
 */
public class EmoticonTabRegistry {

    private static final EmoticonTabRegistry instance = new EmoticonTabRegistry();

    private final List<EmoticonTab> tabs = new ArrayList<>();

    public static EmoticonTabRegistry getInstance() {
        return instance;
    }

    public List<EmoticonTab> getTabs() {
        return Collections.unmodifiableList(tabs);
    }
}
