/*
 * Groups items into keyed sections held in a TreeMap and flattens them into list rows, where each
 * non-empty section gives one title row followed by its items. Row lookups walk the sections
 * through getItemCount and getItemAt, so a subclass that overrides those two to add sections
 * shifts every row position. add, filterInto and getFooterCount see only the keyed sections. Items
 * are sorted lazily within a section, on the first read after an add.
 */
package com.cynolio.common.adpter.section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/**
 * 分组数据源：条目按 sectionKeyOf 分组，分组按 compareSections 排序，组内按 compareEntities 排序，
 * 展开成列表的行（非空分组的标题行和条目行）。子类可用 getItemCount/getItemAt 增加自己的分组。
 */
public abstract class DataSource2<T> {

    /**
     * Ordered by compareSections; two keys that compare as 0 share one section, titled by the
     * first key added.
     */
    private final TreeMap<String, SectionHeader<T>> sections = new TreeMap<>(this::compareSections);

    protected abstract String sectionKeyOf(T item);

    protected abstract int compareSections(String h1, String h2);

    protected abstract int compareEntities(T o1, T o2);

    /**
     * 加入按键分组的条目
     */
    public void add(T item) {
        final String key = sectionKeyOf(item);
        SectionHeader<T> header = sections.get(key);
        if (header == null) {
            header = new SectionHeader<>(key);
            sections.put(key, header);
        }
        header.add(item);
    }

    /** 分组数 */
    protected int getItemCount() {
        return sections.size();
    }

    /**
     * Walks the sorted sections in order, so each lookup costs one step per earlier section; an
     * out-of-range position gives null.
     */
    protected SectionModel.SectionItem<T> getItemAt(int position) {
        int i = 0;
        for (SectionHeader<T> header : sections.values()) {
            if (i++ == position) {
                return header;
            }
        }
        return null;
    }

    /**
     * 把按键分组中通过过滤的条目加入 target
     */
    protected final void filterInto(DataSource2<T> target, SectionModel.Filter<? super T> filter) {
        for (SectionHeader<T> header : sections.values()) {
            for (T item : header.items) {
                // Items are read from the raw list, so they reach target in insertion order, and
                // target sorts them again when they are read.
                if (filter.matches(item)) {
                    target.add(item);
                }
            }
        }
    }

    /**
     * 按行的顺序收集所有分组中通过过滤的条目，同一条目只收一次
     */
    protected final void collectInto(List<T> records, SectionModel.Filter<? super T> filter) {
        for (int s = 0; s < getItemCount(); s++) {
            final SectionModel.SectionItem<T> section = getItemAt(s);
            // The item count is the row count minus the title row; an empty section gives 0 rows
            // and so no items.
            for (int i = 0, n = section.count(true) - (section.hasHeader() ? 1 : 0); i < n; i++) {
                final T item = section.get(i);
                // contains makes each add a linear scan, and it keeps an item found in two
                // sections to a single entry.
                if (filter.matches(item) && !records.contains(item)) {
                    records.add(item);
                }
            }
        }
    }

    /**
     * itemsOnly 时只数条目，否则数所有行（含标题行）
     */
    public final int getCount(boolean itemsOnly) {
        int total = 0;
        for (int s = 0; s < getItemCount(); s++) {
            final SectionModel.SectionItem<T> section = getItemAt(s);
            final int rows = section.count(true);
            // For example, section A with 2 items, B empty and C with 1 give rows 3, 0 and 2: 5 in
            // total with the title rows, or 3 without them.
            total += itemsOnly && rows > 0 && section.hasHeader() ? rows - 1 : rows;
        }
        return total;
    }

    /**
     * 按键分组的条目总数
     */
    public final int getFooterCount() {
        int total = 0;
        for (SectionHeader<T> header : sections.values()) {
            total += header.items.size();
        }
        return total;
    }

    /**
     * 键为 key 的非空分组的第一行，没有时 -1
     */
    public final int findPosition(String key) {
        int position = 0;
        for (int s = 0; s < getItemCount(); s++) {
            final SectionModel.SectionItem<T> section = getItemAt(s);
            final int rows = section.count(true);
            // In the same example, findPosition("C") returns 3, because A's title and its two
            // items fill rows 0 to 2 and B takes no row.
            if (rows > 0 && section.getTitle().equals(key)) {
                return position;
            }
            position += rows;
        }
        return -1;
    }

    public final boolean isText(int position) {
        return locate(position) < 0;
    }

    public final String getText(int position) {
        return locate(position) < 0 ? located.getTitle() : null;
    }

    public final T getItem(int position) {
        final int index = locate(position);
        // locate leaves the section in located, which is read straight afterwards, so the two
        // steps must stay together.
        return index >= 0 ? located.get(index) : null;
    }

    private SectionModel.SectionItem<T> located;

    /**
     * 找到行所在的分组（存入 located），返回条目在组内的下标；标题行返回 -1，越界返回 -2
     */
    private int locate(int position) {
        for (int s = 0; s < getItemCount(); s++) {
            final SectionModel.SectionItem<T> section = getItemAt(s);
            final int rows = section.count(true);
            // For example, with A(2), B empty and C(1), position 4 passes A (4 - 3 = 1), skips B's
            // 0 rows, and lands in C at 1, which is item 0 after C's title row.
            if (position < rows) {
                located = section;
                if (section.hasHeader()) {
                    return position - 1;
                }
                return position;
            }
            position -= rows;
        }
        located = null;
        return -2;
    }

    /**
     * 一个分组，可排序时组内按 compareEntities 排序
     */
    public class SectionHeader<E extends T> implements SectionModel.SectionItem<E> {

        private final String title;
        private final List<E> items = new ArrayList<>();
        /**
         * Starts true because an empty list needs no sort; each add clears it, and the next get
         * sorts once.
         */
        private boolean sorted = true;

        public SectionHeader(String title) {
            this.title = title;
        }

        public final void add(E item) {
            items.add(item);
            sorted = false;
        }

        public boolean hasHeader() {
            return true;
        }

        public boolean isSortable() {
            return true;
        }

        @Override
        public final String getTitle() {
            return title;
        }

        @Override
        public final int count(boolean ignoreEmpty) {
            if (ignoreEmpty && items.isEmpty()) {
                return 0;
            }
            // With ignoreEmpty false, an empty section still counts its title row.
            return items.size() + (hasHeader() ? 1 : 0);
        }

        @Override
        public final E get(int index) {
            if (!sorted) {
                // When isSortable is false the flag is still set, so the check is skipped until
                // the next add.
                if (isSortable()) {
                    Collections.sort(items, DataSource2.this::compareEntities);
                }
                sorted = true;
            }
            return items.get(index);
        }

        /**
         * 把通过过滤的条目加入 target
         */
        public final void filterInto(SectionHeader<E> target, SectionModel.Filter<? super E> filter) {
            for (E item : items) {
                if (filter.matches(item)) {
                    target.add(item);
                }
            }
        }
    }
}
