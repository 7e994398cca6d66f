package com.cynolio.service.entity;

import com.cynolio.base.search.SearchQuery;

import java.io.Serializable;

/**
 * 是否可以搜索
 */
public interface Searchable extends Serializable {

    /**
     * 显示的名字
     */
    String getDisplayName();

    /**
     * 是否有匹配值
     */
    boolean matches(SearchQuery searchQuery);

    /**
     * 查找搜索结果中的匹配
     */
    SearchQuery.ColoredRange findMatch(SearchQuery searchQuery);
}
