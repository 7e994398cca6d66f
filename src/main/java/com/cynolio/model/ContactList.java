/*
 * Splits FriendContact items into letter-indexed sections kept by the parent class, plus one
 * hidden top section, allItems, that drops out of the layout while it counts no items.
 * getItemCount and getItemAt must agree on that extra slot. Both check allItems.count(true) and
 * shift parent positions by one only when the count is above zero. fromItems fills both parts from
 * one list.
 */
package com.cynolio.model;

import com.cynolio.base.search.SearchQuery;
import com.cynolio.common.adpter.section.DataSource2.SectionHeader;
import com.cynolio.common.adpter.section.SectionModel.SectionItem;
import com.cynolio.service.entity.FriendContact;

import java.util.List;

public class ContactList  extends LetterSectionList<FriendContact>{

    /** 字母索引中不可见的列表 */
    public static final String WILDCARD = "*";


    private final SectionHeader<FriendContact> allItems = new SectionHeader<FriendContact>(WILDCARD){

        @Override
        public boolean hasHeader() {
            return false;
        }
    };

    @Override
    public LetterSectionList withFilter(SearchQuery searchQuery) {
        // This goes through create, so a subclass that overrides create gets its own type back.
        // The new list holds no items.
        return create(searchQuery);
    }

    public ContactList(SearchQuery query) {
        super(query);
    }

    public final void addItem(FriendContact item) {
        allItems.add(item);
    }


    @Override
    protected int getItemCount() {
        return super.getItemCount() + (allItems.count(/*ignoreEmpty*/true) > 0 ? 1 : 0);
    }

    @Override
    protected SectionItem<FriendContact> getItemAt(int position) {
        // Example: 2 items in allItems and a parent count of 5 give 6 positions. Position 0 is
        // allItems and position 3 maps to parent position 2. With allItems empty, positions pass
        // through unchanged.
        if (allItems.count(/*ignoreEmpty*/ true) > 0) {
            if (position == 0) {
                return allItems;
            } else {
                --position;
                return super.getItemAt(position);
            }
        } else {
            return super.getItemAt(position);
        }
    }

    public ContactList create(SearchQuery searchQuery) {
        return new ContactList(searchQuery);
    }

    /**
     * Every contact is letter-indexed, so flagged contacts show twice: in their letter section and
     * in the top section. con.friendInfo must be non-null.
     */
    public static ContactList fromItems(List<? extends FriendContact> items) {
        final ContactList section = new ContactList(null);
        // A null list yields a list with no items added.
        if (items != null) {
            for (FriendContact con : items) {
                section.add(con);
                // 标记位 4 的条目同时加入顶部列表
                if ((con.friendInfo.getBits() & 4L) != 0L) {
                    section.addItem(con);
                }
            }
        }
        return section;
    }
}
