/*
 * Appends unique ids to a SyncParams and reports when both of its lists have reached the limit.
 */
package com.cynolio.service.sync;

import java.util.List;

/**
 * 数据同步配额
 */
final class SyncQuota {

    private final SyncParams params;

    SyncQuota(SyncParams params) {
        this.params = params;
    }

    public final boolean isComplete() {
        // Both lists must reach the limit. With limit 3, three user ids and one group id is still
        // incomplete, and a limit of 0 or less is complete at once.
        return this.params.userIds.size() >= this.params.limit && this.params.groupIds.size() >= this.params.limit;
    }

    public final void addUserId(Long id) {
        addUnique(this.params.userIds, id);
    }

    public final void addGroupId(Long id) {
        addUnique(this.params.groupIds, id);
    }

    private static <T> void addUnique(List<T> list, T id) {
        if (!list.contains(id)) list.add(id);
    }
}
