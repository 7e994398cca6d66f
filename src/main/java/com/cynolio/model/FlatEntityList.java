/*
 * A LetterSectionList of contacts with no pinned section. buildFlat adds every source contact, in
 * source order, through the inherited add, and a null source gives an empty list. createWith,
 * which withFilter uses, returns a new empty list carrying the query.
 */
package com.cynolio.model;

import com.cynolio.base.search.SearchQuery;
import com.cynolio.service.entity.UserContact;

import java.util.List;

/**
 * 扁平联系人列表
 *
 */
public class FlatEntityList extends LetterSectionList<UserContact> {

    @Override
    public LetterSectionList withFilter(SearchQuery filter) {
        return createWith(filter);
    }

    public FlatEntityList(SearchQuery filter) {
        super(filter);
    }

    public FlatEntityList createWith(SearchQuery filter) {
        return new FlatEntityList(filter);
    }

    public static FlatEntityList buildFlat(List<? extends UserContact> source) {
        FlatEntityList contactSections = new FlatEntityList(null);


        if (source != null) {
            for (UserContact contact : source) {
                contactSections.add(contact);
            }
        }

        return contactSections;
    }
}
