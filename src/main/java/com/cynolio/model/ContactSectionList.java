/*
 * Builds a contact list with one pinned section ahead of the A-Z sections inherited from
 * LetterSectionList. buildSectioned drops contacts whose user id is in the remove list, routes
 * each remaining contact either to pinnedHeader or to the inherited add, and records the owner id.
 * getItemCount and getItemAt expose the pinned header as item 0 only while it holds members, which
 * shifts the inherited items down by one. createWith, which also backs withFilter, starts a new
 * list holding the pinned members that match the query.
 */
package com.cynolio.model;

import com.cynolio.base.search.SearchQuery;
import com.cynolio.common.adpter.section.SectionModel;
import com.cynolio.service.entity.UserContact;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * 联系人列表 索引：固定和A-Z
 *
 */
public class ContactSectionList extends LetterSectionList<UserContact> {

    public static final String WILDCARD = "*";

    /**
     * Set only by buildSectioned. createWith does not copy it, so on a filtered list isOwner is
     * true only for a null id.
     */
    private Long ownerId;

    /**
     * Overrides isSortable to return false for the pinned section.
     */
    private final SectionHeader<UserContact> pinnedHeader = new SectionHeader<UserContact>(WILDCARD) {

        @Override
        public boolean isSortable() {
            return false;
        }
    };


    @Override
    public LetterSectionList withFilter(SearchQuery filter) {
        // filterBy therefore gets a ContactSectionList whose pinned section already holds the
        // matching pinned contacts.
        return createWith(filter);
    }

    public ContactSectionList(SearchQuery filter) {
        super(filter);
    }

    public final void addPinned(UserContact contact) {
        pinnedHeader.add(contact);
    }

    @Override
    protected int getItemCount() {
        final int pinnedCount = pinnedHeader.count(true);
        // Example: 5 inherited items and a non-empty pinned header give 6.
        return super.getItemCount() + (pinnedCount > 0 ? 1 : 0);
    }

    @Override
    protected SectionModel.SectionItem<UserContact> getItemAt(int position) {
        final int pinnedCount = pinnedHeader.count(true);
        if (pinnedCount > 0) {
            if (position == 0) {
                return pinnedHeader;
            }
            // Positions after the header map one lower; for example, position 3 reads inherited
            // position 2.
            return super.getItemAt(position - 1);
        }
        return super.getItemAt(position);
    }

    /**
     * The new list keeps the pinned members that match; filterBy adds the matching letter
     * sections.
     */
    public ContactSectionList createWith(SearchQuery filter) {
        ContactSectionList filtered = new ContactSectionList(filter);
        pinnedHeader.filterInto(filtered.pinnedHeader, new EntityFilter<>(filter));
        return filtered;
    }

    public final boolean isOwner(Long userId) {
        return Objects.equals(userId, ownerId);
    }

    public static ContactSectionList buildWithIds(Long userId, List<? extends UserContact> source,
                                                  Long... removeIds) {
        // With no ids passed, the remove list is empty and nothing is dropped.
        return buildSectioned(userId, source, Arrays.asList(removeIds));
    }

    /**
     * build sectioned list
     */
    public static ContactSectionList buildSectioned(Long userId, List<? extends UserContact> source, List<Long> removes) {
        ContactSectionList contactSections = new ContactSectionList(null);
        contactSections.ownerId = userId;


        if (source != null) {
            for (UserContact contact : source) {
                // removes must be non-null; contacts are matched by user id through List.contains.
                if (removes.contains(contact.getUserId())) {
                    continue;
                }
                // 类型为0或2的联系人放入固定分组
                if (contact.userBrief.getType() == 0 ||
                        contact.userBrief.getType() == 2) {
                    contactSections.addPinned(contact);
                } else {
                    contactSections.add(contact);
                }
            }
        }

        return contactSections;
    }
}
