/*
 * Pairs a FriendInfo with a UserInfo for one contact, and each getter checks for a null half
 * before reading it. Names come from the friend's alias first, then the user's nick. The same
 * order applies to display and to search, where matches and findMatch try the alias before the
 * nick.
 */
package com.cynolio.service.entity;

import android.text.TextUtils;

import com.cynolio.base.search.SearchQuery;

/**
 * 将userinfo和friendinfo合并
 */
public class FriendContact implements Searchable {

    public UserInfo userInfo;

    public FriendInfo friendInfo;

    public FriendContact(FriendInfo friendInfo, UserInfo userInfo) {
        this.friendInfo = friendInfo;
        this.userInfo = userInfo;
    }

    public String getAlias() {
        return friendInfo != null ? friendInfo.getAlias() : null;
    }

    public String getUserName() {
        return userInfo != null ? userInfo.getNick() : null;
    }

    public String getAvatar() {
        return userInfo != null ? userInfo.getIcon() : null;
    }

    public long getFriendId() {
        return friendInfo != null ? friendInfo.getFriendId() : 0;
    }

    /**
     * Same rule as getDisplayName: an alias of null or "" falls back to the nick, e.g. alias ""
     * with nick "Sam" gives "Sam".
     */
    public String getPreferredName() {
        return TextUtils.isEmpty(getAlias()) ? getUserName() : getAlias();
    }

    public String getMobile() {
        return userInfo != null ? userInfo.getIcon() : null;
    }

    /**
     * Prefers the user's own number, then the number saved on the friend record.
     */
    public String getFormattedPhone() {
        String phoneNumber = userInfo != null ? userInfo.getMobile() : "";
        if (TextUtils.isEmpty(phoneNumber)) { // 使用好友的备注手机号
            phoneNumber = friendInfo != null ? friendInfo.getMobile() : "";
        }
        // Numbers without a leading "+" get "+86-": "13800000000" becomes "+86-13800000000", while
        // "+15550100" stays as is. If neither record has a number, the result is "".
        return !TextUtils.isEmpty(phoneNumber) && !phoneNumber.startsWith("+") ? "+86-" + phoneNumber : phoneNumber;
    }

    /**
     * A missing friend record counts as not a friend, as does a flag of exactly 0.
     */
    public boolean isNotFriend() {
        return friendInfo == null || friendInfo.getFlag() == 0;
    }

    @Override
    public String getDisplayName() {
        return TextUtils.isEmpty(getAlias()) ? getUserName() : getAlias();
    }

    @Override
    public boolean matches(SearchQuery searchQuery) {
        return searchQuery != null && (searchQuery.matches(getAlias())
                || searchQuery.matches(getUserName()));
    }

    @Override
    public SearchQuery.ColoredRange findMatch(SearchQuery searchQuery) {
        if (searchQuery == null) {
            return null;
        }
        SearchQuery.ColoredRange range = searchQuery.findRange(getAlias());
        return range == null ? searchQuery.findRange(getUserName()) : range;
    }

    public String[] getNameCandidates() {
        return new String[] {
                getAlias(),
                getUserName()
        };
    }
}
