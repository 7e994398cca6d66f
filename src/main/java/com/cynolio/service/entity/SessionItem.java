/*
 * Groups a recent conversation with its friend contact and team info for one session. The
 * constructor stores the three references as given, and getFriend and getTeam return the stored
 * friend and team objects unchanged.
 */
package com.cynolio.service.entity;

import com.cynolio.base.search.SearchQuery;

public class SessionItem implements Searchable {

    public RecentContact recentContact;

    public FriendContact friendContact;

    public TeamInfo teamInfo;

    public SessionItem(RecentContact recentContact, FriendContact friendContact, TeamInfo teamInfo) {
        this.recentContact = recentContact;
        this.friendContact= friendContact;
        this.teamInfo = teamInfo;
    }

    public FriendContact getFriend() {
        return friendContact;
    }

    public TeamInfo getTeam() {
        return teamInfo;
    }

    @Override
    public String getDisplayName() {
        return null;
    }

    @Override
    public boolean matches(SearchQuery searchQuery) {
        return false;
    }

    @Override
    public SearchQuery.ColoredRange findMatch(SearchQuery searchQuery) {
        return null;
    }
}
