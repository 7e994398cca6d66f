/*
 * Groups SearchCandidate items into letter-indexed sections held by the parent class, plus one
 * wildcard section, sectionItems, which always takes the last position. fromMembers decides for
 * each item which part it goes to. withSection and filterBy rebuild both parts under a non-empty
 * query, while withFilter returns an empty section that carries only the query.
 */
package com.cynolio.model;

import com.cynolio.base.search.SearchQuery;
import com.cynolio.common.adpter.section.DataSource2.SectionHeader;
import com.cynolio.common.adpter.section.SectionModel.SectionItem;
import com.cynolio.service.model.SearchCandidate;

import java.util.List;

public class ContactSection extends LetterSectionList<SearchCandidate> {

    /**
     * 不可见的列表，不需要顶部大写字母放
     */
    public static final String WILDCARD = "*";


    private final SectionHeader<SearchCandidate> sectionItems = new SectionHeader<>(WILDCARD);

    public ContactSection(SearchQuery searchQuery) {
        super(searchQuery);
    }

    public ContactSection create(SearchQuery searchQuery) {
        return new ContactSection(searchQuery);
    }

    public final void addMember(SearchCandidate member) {
        sectionItems.add(member);
    }

    @Override
    protected int getItemCount() {
        // The extra slot is counted even when sectionItems holds nothing.
        return super.getItemCount() + 1;
    }

    @Override
    protected SectionItem<SearchCandidate> getItemAt(int position) {
        // The wildcard section sits at index super.getItemCount(), i.e. last. With 3 letter sections it
        // is position 3.
        if (position == super.getItemCount()) {
            return sectionItems;
        } else {
            return super.getItemAt(position);
        }
    }

    public ContactSection withSection(SearchQuery searchQuery) {
        // A null or empty query returns this same instance, unfiltered.
        if (searchQuery != null && !searchQuery.isEmpty()) {
            final ContactSection earlier = create(searchQuery);
            EntityFilter<SearchCandidate> filter = new EntityFilter<>(searchQuery);
            filterInto(earlier, filter);
            sectionItems.filterInto(earlier.sectionItems, filter);
            return earlier;
        }
        return this;
    }

    @Override
    public LetterSectionList filterBy(SearchQuery searchQuery) {
        return withSection(searchQuery);
    }

    @Override
    public LetterSectionList withFilter(SearchQuery query) {
        return create(query);
    }

    public static ContactSection fromMembers(List<? extends SearchCandidate> members, boolean removeGroupFirst) {
        final ContactSection section = new ContactSection(null);
        if (members != null) {
            for (SearchCandidate con : members) {
                // With removeGroupFirst false, every candidate goes to the letter sections. With
                // it true, only candidates whose hasUserId() is true do, and the rest go to the
                // trailing wildcard section.
                if (!removeGroupFirst || con.hasUserId()) {
                    section.add(con);
                } else {
                    section.addMember(con);
                }
            }
        }
        return section;
    }
}
