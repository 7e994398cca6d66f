/*
 * Copies the user and group ids out of a SyncParams, dropping duplicates and keeping first-seen
 * order. The three maps start null and are left for callers to fill.
 */
package com.cynolio.service.sync;

import com.cynolio.service.entity.FriendInfo;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SyncIds {
    public Map<Long, UserInfo> users;
    public Map<Long, FriendInfo> groups;
    public Map<Long, TeamInfo> tags;
    public final List<Long> userIds = new ArrayList<>();
    public final List<Long> groupIds = new ArrayList<>();

    public SyncIds(SyncParams params) {
        collect(params);
    }

    private void collect(SyncParams params) {
        for (Long userId : params.userIds) {
            addUnique(this.userIds, userId);
        }
        for (Long userId : params.groupIds) {
            addUnique(this.groupIds, userId);
        }
    }

    private static <T> void addUnique(List<T> list, T id) {
        // List.contains is a linear scan, so copying n ids costs up to n squared comparisons.
        if (!list.contains(id)) list.add(id);
    }
}
