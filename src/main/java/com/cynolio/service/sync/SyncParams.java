/*
 * Carries one search: the query and limit going in, and the user and group id lists that SyncQuota
 * fills coming out.
 */
package com.cynolio.service.sync;

import com.cynolio.base.search.SearchQuery;

import java.util.ArrayList;
import java.util.List;

public final class SyncParams {
    public final List<Long> userIds = new ArrayList<>();
    public final List<Long> groupIds = new ArrayList<>();
    public final SearchQuery config;
    public final int limit;

    public SyncParams(SearchQuery config, int limit) {
        this.config = config;
        this.limit = limit;
    }
}
