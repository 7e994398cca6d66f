/*
 * Groups Searchable items into sections keyed by NameIndexer.getSection of their display name.
 * Sections are ordered by their first letter and items by NameIndexer.compare. Items whose section
 * comes back null fall into the "#" section, which sorts ahead of the letters. filterBy builds a
 * new list through withFilter and copies matching items into it with EntityFilter, while
 * listFiltered gathers the matches into a plain list.
 */
package com.cynolio.model;

import com.cynolio.base.search.NameIndexer;
import com.cynolio.base.search.SearchQuery;
import com.cynolio.common.adpter.section.DataSource2;
import com.cynolio.common.adpter.section.SectionModel;
import com.cynolio.service.entity.Searchable;

import java.util.ArrayList;
import java.util.List;

/**
 * 名字索引分组列表
 */
public class LetterSectionList<T extends Searchable> extends DataSource2<T> {

    /**
     * 不能识别的section key， 归类为未知
     */
    public static final String EMPTY_SECTION = "#";

    /**
     * Only stored and returned by getFilter; sorting and section keys ignore it.
     */
    private final SearchQuery filter;


    public LetterSectionList(SearchQuery filter) {
        this.filter = filter;
    }

    public LetterSectionList withFilter(SearchQuery filter) {
        // Returns an empty list; subclasses override this so that filterBy produces their own
        // type.
        return new LetterSectionList<>(filter);
    }

    public final SearchQuery getFilter() {
        return filter;
    }


    @Override
    protected String sectionKeyOf(T item) {
        String nameSection = NameIndexer.getSection(nameOf(item));
        if (nameSection == null) {
            nameSection = EMPTY_SECTION;
        }
        return nameSection;
    }


    @Override
    protected int compareSections(String h1, String h2) {
        // Example: "#" against "B" gives -1 - 1 = -2, so "#" comes first; "C" against "A" gives 2
        // - 0 = 2.
        return sectionIndexOf(h1) - sectionIndexOf(h2);
    }

    @Override
    protected int compareEntities(T o1, T o2) {
        return NameIndexer.compare(nameOf(o1), nameOf(o2));
    }


    private static int sectionIndexOf(String sectionName) {
        if (EMPTY_SECTION.equals(sectionName)) {
            return -1;
        }
        // Uses only the key's first character, counted from 'A'.
        return ((int) sectionName.charAt(0)) - ((int) 'A');
    }


    private String nameOf(T item) {
        return item != null ? item.getDisplayName() : null;
    }

    /**
     * 过滤结果
     */
    public LetterSectionList filterBy(SearchQuery nameSearch) {
        if (nameSearch == null || nameSearch.isEmpty()) {
            // An empty query returns this same list, not a copy.
            return this;
        }
        LetterSectionList clone = withFilter(nameSearch);
        filterInto(clone, new EntityFilter(nameSearch));
        return clone;
    }

    /**
     * 列出过滤的结果
     */
    public final List<T> listFiltered(SearchQuery nameSearch) {
        List<T> records = new ArrayList<T>();
        if (nameSearch == null || nameSearch.isEmpty()) {
            // Unlike filterBy, an empty query yields no items rather than all of them.
            return records;
        }

        collectInto(records, new EntityFilter(nameSearch));
        return records;
    }


    protected static final class EntityFilter<T extends Searchable> implements SectionModel.Filter<T> {

        private final SearchQuery filterValue;

        protected EntityFilter(SearchQuery filterValue) {
            this.filterValue = filterValue;
        }

        @Override
        public boolean matches(T entity) {
            // A null entity never matches.
            return entity != null && entity.matches(filterValue);
        }
    }

}
