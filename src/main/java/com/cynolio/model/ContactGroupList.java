/*
 * Keeps letter-indexed contacts like ContactList, but always puts one more header section,
 * allItems2, ahead of everything else, so the parent's whole layout moves down by one position.
 * Items reach allItems2 through addItem2 or fromItems2, while the inherited add fills the parent's
 * sections. Filtering with a non-empty query builds a new ContactGroupList. It passes the filter
 * to the inherited filterInto and also filters allItems2 into the new list's own allItems2.
 * withFilter instead returns an empty list that carries only the query.
 */
package com.cynolio.model;

import com.cynolio.base.search.SearchQuery;
import com.cynolio.common.adpter.section.DataSource2.SectionHeader;
import com.cynolio.common.adpter.section.SectionModel.SectionItem;
import com.cynolio.service.entity.FriendContact;

import java.util.List;

public class ContactGroupList extends ContactList {


    /**
     * WILDCARD2 is declared further down, but as a static constant it is ready before any instance
     * field is initialized.
     */
    private final SectionHeader<FriendContact> allItems2 = new SectionHeader<FriendContact>(WILDCARD2);

    public final void addItem2(FriendContact item) {
        allItems2.add(item);
    }

    public ContactGroupList(SearchQuery query) {
        super(query);
    }

    public ContactGroupList createGroup(SearchQuery searchQuery) {
        return new ContactGroupList(searchQuery);
    }

    /**
     * Overriding create makes any inherited path that calls create yield a ContactGroupList, which
     * keeps the extra top header.
     */
    @Override
    public  ContactList create(SearchQuery searchQuery) {
        return createGroup(searchQuery);
    }


    @Override
    protected int getItemCount() {
        return super.getItemCount() + 1;
    }

    @Override
    protected SectionItem<FriendContact> getItemAt(int position) {
        // Position 0 is always allItems2, even when it holds nothing, and position p above 0 maps
        // to parent position p - 1. With a parent count of 4, getItemCount reports 5, and position
        // 3 asks the parent for position 2.
        return position > 0 ? super.getItemAt(position - 1) : allItems2;
    }

    public ContactGroupList createSectionedGroup(SearchQuery searchQuery) {
        // A null or empty query returns this same instance, unfiltered.
        if (searchQuery != null && !searchQuery.isEmpty()) {
            final ContactGroupList earlier = createGroup(searchQuery);
            EntityFilter<FriendContact> filter = new EntityFilter<>(searchQuery);
            filterInto(earlier, filter);
            allItems2.filterInto(earlier.allItems2, filter);
            return earlier;
        }
        return this;
    }

    /**
     * 不可见的列表，不需要顶部大写字母放
     */
    public static final String WILDCARD2 = "*";

    @Override
    public LetterSectionList filterBy(SearchQuery searchQuery) {
        return createSectionedGroup(searchQuery);
    }

    @Override
    public LetterSectionList withFilter(SearchQuery searchQuery) {
        return createGroup(searchQuery);
    }

    public static ContactGroupList fromItems2(List<? extends FriendContact> items2) {

        final ContactGroupList group2Section = new ContactGroupList(null);
        if (items2 != null) {
            for (FriendContact con : items2) {
                group2Section.addItem2(con);
            }
        }
        return group2Section;
    }


}
