package com.cynolio.model;

import com.cynolio.base.search.SearchQuery;
import com.cynolio.service.entity.FriendContact;
import com.cynolio.service.entity.TeamInfo;

import java.util.List;

/**
 * 查询会话选取的条件
 */
public class MessageQuery {

    /**
     * 没有选中
     */
    public static final int MODE_NONE = 0;

    /**
     * 选中所有
     */
    public static final int MODE_ALL = 1;

    /**
     * 选中部分
     */
    public static final int MODE_SELECTED = 2;

    /**
     * MODE_NONE is left out of the defaults.
     */
    public static final int[] DEFAULT_MODES = {MessageQuery.MODE_ALL, MessageQuery.MODE_SELECTED};

    private final int[] types;

    private final int limit;

    private final SearchQuery query;

    /**
     * friends and teams can be changed on this same object through withFriends and withTeams, so
     * every holder of the object sees the change.
     */
    private List<FriendContact> friends;

    private List<TeamInfo> teams;

    private int[] filter;


    public MessageQuery(int[] types, int limit, SearchQuery query) {
        this.types = types;
        this.limit = limit;
        this.query = query;
    }

    /**
     * Copies every field except filter and shares the references. withFilter sets filter right
     * after.
     */
    private MessageQuery(MessageQuery source) {
        this.types = source.types;
        this.limit = source.limit;
        this.query = source.query;
        this.friends = source.friends;
        this.teams = source.teams;
    }

    public final int[] getTypes() {
        return types;
    }

    public final int getLimit() {
        return limit;
    }

    public final SearchQuery getQuery() {
        return query;
    }

    public final List<FriendContact> getFriends() {
        return friends;
    }

    public final List<TeamInfo> getTeams() {
        return teams;
    }

    /**
     * A linear scan. Returns false when no filter is set.
     */
    public final boolean containsType(int type) {
        if (filter != null) {
            for (int item : filter) {
                if (item == type) {
                    return true;
                }
            }
        }
        return false;
    }

    public final MessageQuery withFriends(List<FriendContact> friendList) {
        this.friends = friendList;
        return this;
    }

    public final MessageQuery withTeams(List<TeamInfo> teamInfoList) {
        this.teams = teamInfoList;
        return this;
    }

    /**
     * Unlike withFriends and withTeams, this leaves the receiver unchanged and returns a new
     * object.
     */
    public final MessageQuery withFilter(int[] filter) {
        MessageQuery clone = new MessageQuery(this);
        clone.filter = filter;
        return clone;
    }
}
