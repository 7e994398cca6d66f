/*
 * Contracts used by DataSource2: Filter picks the items to copy or collect, and SectionItem
 * describes one section's title, title row, row count and items.
 */
package com.cynolio.common.adpter.section;

/**
 * 分组列表的组成部分：过滤条件和分组
 */
public interface SectionModel {

    interface Filter<T> {
        boolean matches(T entity);
    }

    /**
     * 一个分组：可选的标题行，加上它的条目
     */
    interface SectionItem<T> {

        /** 分组的键，也是标题行的文字 */
        String getTitle();

        boolean hasHeader();

        /**
         * 占用的行数：条目数，加上标题行；ignoreEmpty 时空分组不占行
         */
        int count(boolean ignoreEmpty);

        /** 第 index 个条目 */
        T get(int index);
    }
}
