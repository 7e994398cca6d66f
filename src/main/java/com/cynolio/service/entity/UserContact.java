/*
 * Pairs a team member record with that member's user profile and exposes names for display and
 * search. The member's own nick comes first and the profile nick second, in getPreferredName,
 * getDisplayName, matches and findMatch alike. A missing record yields "" for its name.
 */
package com.cynolio.service.entity;

import android.text.TextUtils;

import com.cynolio.base.search.SearchQuery;

public class UserContact implements Searchable {

    public TeamMember userBrief;

    public UserInfo userInfo;

    public UserContact(TeamMember userBrief, UserInfo profile) {
        this.userBrief = userBrief;
        this.userInfo = profile;
    }

    /**
     * Boxed so that a missing member record gives null rather than 0.
     */
    public Long getUserId() {
        return userBrief != null ? Long.valueOf(userBrief.getUid()) : null;
    }

    public String getBriefName() {
        return userBrief != null ? userBrief.getNick() : "";
    }

    public String getUserName() {
        return userInfo != null ? userInfo.getNick() : "";
    }

    public String getMobile() {
        return userInfo != null ? userInfo.getIcon() : null;
    }

    /**
     * A member nick of null or "" falls back to the profile nick. For example, "" with profile
     * nick "Ann" gives "Ann", and both records missing gives "".
     */
    public String getPreferredName() {
        String name = getBriefName();
        return TextUtils.isEmpty(name) ? getUserName() : name;
    }

    public String[] getNameCandidates() {
        return new String[] {
                getBriefName(),
                getUserName()
        };
    }

    /**
     * Taken from the member's ctime; 0 when there is no member record.
     */
    public long getUpdateTime() {
        return userBrief != null ? userBrief.getCtime() : 0;
    }

    @Override
    public String getDisplayName() {
        String name = getBriefName();
        return TextUtils.isEmpty(name) ? getUserName() : name;
    }

    @Override
    public boolean matches(SearchQuery searchQuery) {
        if (searchQuery == null) {
            return false;
        }

        return searchQuery.matches(getBriefName())
                || searchQuery.matches(getUserName());
    }

    @Override
    public SearchQuery.ColoredRange findMatch(SearchQuery searchQuery) {
        if (searchQuery == null) {
            return null;
        }
        SearchQuery.ColoredRange range = searchQuery.findRange(getBriefName());
        return range == null ? searchQuery.findRange(getUserName()) : range;
    }

}
