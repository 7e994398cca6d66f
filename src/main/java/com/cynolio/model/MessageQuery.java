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

    private final int[] ids;

    private final int count;

    private final SearchQuery connection;

    /**
     * sessions and teams can be changed on this same object through withSessions and withTeams, so
     * every holder of the object sees the change.
     */
    private List<FriendContact> sessions;

    private List<TeamInfo> teams;

    private int[] excludedIds;


    public MessageQuery(int[] ids, int count, SearchQuery nameSearch) {
        this.ids = ids;
        this.count = count;
        this.connection = nameSearch;
    }

    /**
     * Copies every field except excludedIds and shares the references. withExcluded sets
     * excludedIds right after.
     */
    private MessageQuery(MessageQuery source) {
        this.ids = source.ids;
        this.count = source.count;
        this.connection = source.connection;
        this.sessions = source.sessions;
        this.teams = source.teams;
    }

    public final int[] getIds() {
        return ids;
    }

    public final int getCount() {
        return count;
    }

    public final SearchQuery getConnection() {
        return connection;
    }

    public final List<FriendContact> getSessions() {
        return sessions;
    }

    public final List<TeamInfo> getTeams() {
        return teams;
    }

    /**
     * A linear scan. Returns false when no exclusions are set.
     */
    public final boolean containsExcluded(int id) {
        if (excludedIds != null) {
            for (int excluded : excludedIds) {
                if (excluded == id) {
                    return true;
                }
            }
        }
        return false;
    }

    public final MessageQuery withSessions(List<FriendContact> sessionList) {
        this.sessions = sessionList;
        return this;
    }

    public final MessageQuery withTeams(List<TeamInfo> teamInfoList) {
        this.teams = teamInfoList;
        return this;
    }

    /**
     * Unlike withSessions and withTeams, this leaves the receiver unchanged and returns a new
     * object.
     */
    public final MessageQuery withExcluded(int[] excludedIds) {
        MessageQuery clone = new MessageQuery(this);
        clone.excludedIds = excludedIds;
        return clone;
    }
}
