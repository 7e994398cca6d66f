/*
 * Builds in-memory text indexes from loaded friends, users and teams, then turns a search query
 * into a capped list of matching ids. SyncLoaders feeds the save methods. Afterwards createPlan
 * walks the indexes, and a SyncQuota records the hits into the returned SyncParams. Friend aliases
 * and user nicknames share one index and team names have their own. A user hit counts only if its
 * id was also delivered through saveIds.
 */
package com.cynolio.service.sync;

import com.cynolio.base.search.SearchQuery;
import com.cynolio.service.entity.FriendInfo;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.entity.UserInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IdIndex implements SyncLoaders.SyncSink {

    /**
     * Holds the ids accepted as user hits. The set drops duplicates when the same id list is
     * delivered more than once.
     */
    private final Set<Long> pendingIds = new HashSet<>();
    private final MatchIndex<Long> primaryIndex = new MatchIndex<>();
    private final MatchIndex<Long> secondaryIndex = new MatchIndex<>();
    private final MatchIndex<Long> tagIndex = new MatchIndex<>();

    @Override
    public final void saveIds(List<Long> ids) {
        if (ids == null || ids.isEmpty()) return;
        this.pendingIds.addAll(ids);
    }

    @Override
    public void saveGroups(List<FriendInfo> groups) {
        if (groups == null || groups.isEmpty()) return;
        for (FriendInfo g : groups) {
            // Friends are keyed by alias and users by nickname in the same index, so one query
            // term can hit either. A repeated save appends the id under its key again.
            primaryIndex.put(g.getAlias(), g.getFriendId());
        }
    }

    @Override
    public void saveUsers(List<UserInfo> users) {
        if (users == null || users.isEmpty()) return;
        for (UserInfo u : users) {
            primaryIndex.put(u.getNick(), u.getUid());
        }
    }

    @Override
    public void saveTags(List<TeamInfo> tags) {
        if (tags == null || tags.isEmpty()) return;
        for (TeamInfo s : tags) {
            tagIndex.put(s.getName(), s.getTid());
        }
    }

    private void runSync(Boolean remote, SearchQuery config, SyncQuota quota) {
        // A null flag takes the else branch, the same as false.
        if (remote != null && remote) {
            primaryIndex.findMatch(config, new MatchIndex.Matcher2<Long>() {
                @Override
                public boolean test(Long value) {
                    // Ids that were not previously given to saveIds are skipped.
                    if (pendingIds.contains(value)) {
                        quota.addUserId(value);
                    }
                    return quota.isComplete();
                }
            });
            if (quota.isComplete()) return;
            secondaryIndex.findMatch(config, new MatchIndex.Matcher2<Long>() {
                @Override
                public boolean test(Long value) {
                    if (pendingIds.contains(value)) {
                        quota.addUserId(value);
                    }
                    return quota.isComplete();
                }
            });
        } else {
            // Team hits go straight into the group list, without the pendingIds check that user
            // ids get.
            tagIndex.findMatch(config, new MatchIndex.Matcher2<Long>() {
                @Override
                public boolean test(Long value) {
                    quota.addGroupId(value);
                    return quota.isComplete();
                }
            });
            // Each later index is searched only while the quota is still incomplete, so team
            // matches fill first, then primary, then secondary.
            if (quota.isComplete()) return;
            primaryIndex.findMatch(config, new MatchIndex.Matcher2<Long>() {
                @Override
                public boolean test(Long value) {
                    if (pendingIds.contains(value)) {
                        quota.addUserId(value);
                    }
                    return quota.isComplete();
                }
            });
            if (quota.isComplete()) return;
            secondaryIndex.findMatch(config, new MatchIndex.Matcher2<Long>() {
                @Override
                public boolean test(Long value) {
                    if (pendingIds.contains(value)) {
                        quota.addUserId(value);
                    }
                    return quota.isComplete();
                }
            });
        }
    }

    /**
     * The quota writes into params, so the returned object carries the ids found. For example,
     * with limit 2 the search stops once both the user and group lists hold two ids.
     */
    public final SyncParams createPlan(Boolean remote, SearchQuery config, int limit) {
        final SyncParams params = new SyncParams(config, limit);
        final SyncQuota quota = new SyncQuota(params);
        runSync(remote, config, quota);
        return params;
    }
}
