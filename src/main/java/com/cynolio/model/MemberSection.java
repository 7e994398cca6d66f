/*
 * Lists a team's UserContact members in letter-indexed sections held by the parent class, plus a
 * hidden top section for entries kept apart from the letters. fromMembers builds the usual
 * instance. It records the owner id, puts one pseudo-member with uid -1 and nick "所有人" in the top
 * section, and sends each member whose id is not excluded to the letter sections. getItemCount and
 * getItemAt both add the top slot only while allMembersItems.count(true) is above zero, shifting
 * parent positions by one.
 */
package com.cynolio.model;

import com.cynolio.base.search.SearchQuery;
import com.cynolio.common.adpter.section.DataSource2.SectionHeader;
import com.cynolio.common.adpter.section.SectionModel.SectionItem;
import com.cynolio.service.entity.TeamMember;
import com.cynolio.service.entity.UserContact;
import com.cynolio.service.entity.UserInfo;

import java.util.Arrays;
import java.util.List;

public class MemberSection  extends LetterSectionList<UserContact>{

    /**
     * 群主用户id
     */
    private Long ownerId;

    /**
     * 不可见的空项目
     */
    public static final String WILDCARD = "*";

    private final SectionHeader<UserContact> allMembersItems = new SectionHeader<UserContact>(WILDCARD){

        @Override
        public boolean hasHeader() {
            return false;
        }
    };

    @Override
    public LetterSectionList withFilter(SearchQuery query) {
        return create(query);
    }

    public MemberSection(SearchQuery searchQuery) {
        super(searchQuery);
    }

    public final void addMember(UserContact member) {
        allMembersItems.add(member);
    }

    @Override
    protected int getItemCount() {
        return super.getItemCount() + (allMembersItems.count(/*ignoreEmpty*/ true) > 0 ? 1 : 0);
    }

    @Override
    protected SectionItem<UserContact> getItemAt(int position) {
        // Example: with the top section non-empty and a parent count of 4, there are 5 positions.
        // Position 0 is the top section and position 2 maps to parent position 1.
        if (allMembersItems.count(/*ignoreEmpty*/ true)> 0) {
            if (position == 0) {
                return allMembersItems;
            } else {
                --position; // remove full team members
                return super.getItemAt(position);
            }
        } else {
            return super.getItemAt(position);
        }
    }

    public MemberSection create(SearchQuery searchQuery) {
        return new MemberSection(searchQuery);
    }

    public final boolean isOwner(Long member) {
        // Compares with equals, so two Long objects holding 42 match even when they are different
        // instances. A null argument matches only a null owner.
        return member != null ? member.equals(ownerId) : ownerId == null;
    }

    public static MemberSection fromIds(Long ownId, List<? extends UserContact> members, Long... excludeIds) {

        // When called with no exclude ids, this is an empty list and nothing is excluded.
        List<Long> excludeIdList = Arrays.asList(excludeIds);

        return fromMembers(ownId, members, excludeIdList);
    }

    public static MemberSection fromMembers(Long ownId, List<? extends UserContact> members, List<Long> excludeIdList ) {
        final MemberSection section = new MemberSection(null);
        section.ownerId = ownId;
        //添加所有人

        TeamMember teamMember = new TeamMember();
        teamMember.setUid(-1L);
        teamMember.setNick("所有人");
        UserContact contact = new UserContact(teamMember, new UserInfo());

        section.addMember(contact);

        if (members != null) {
            for (UserContact con : members) {

                // Excluded members are dropped entirely. The pseudo-member is added before this
                // check, so it is never excluded.
                if (!excludeIdList.contains(con.getUserId())) {
                    section.add(con);
                }
            }
        }
        return section;
    }


}
