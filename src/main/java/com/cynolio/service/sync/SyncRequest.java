/*
 * Holds the settings of one sync request: type codes, limit, query, and optional friend entries
 * and teams. The setters change this object in place and return it for chaining. withFilter
 * returns a copy with the new filter and leaves the original's filter untouched.
 */
package com.cynolio.service.sync;

import com.cynolio.base.search.SearchQuery;
import com.cynolio.service.entity.FriendContact;
import com.cynolio.service.entity.TeamInfo;

import java.util.List;

public class SyncRequest {

    /**
     * This evaluates to {2, 3}. The qualified forward references are legal because the referenced
     * fields are compile-time constants.
     */
    public static final int[] MODE_DEFAULTS = new int[]{SyncRequest.MODE_REMOTE, SyncRequest.MODE_MIXED};
    public static final int MODE_NONE = 0;
    public static final int MODE_REMOTE = 2;
    public static final int MODE_MIXED = 3;

    private final int[] types;
    private final int limit;
    private final SearchQuery config;
    private List<FriendContact> entries;
    private List<TeamInfo> tags;
    private int[] filter;

    public SyncRequest(int[] types, int limit, SearchQuery config) {
        this.types = types;
        this.limit = limit;
        this.config = config;
    }

    /**
     * The copy shares the same arrays and lists as the source. filter is not copied, so it starts
     * null.
     */
    private SyncRequest(SyncRequest req) {
        this.types = req.types;
        this.limit = req.limit;
        this.config = req.config;
        this.entries = req.entries;
        this.tags = req.tags;
    }

    public final int[] getTypes() {
        return types;
    }

    public final int getLimit() {
        return limit;
    }

    public final SearchQuery getConfig() {
        return config;
    }

    public final List<FriendContact> getEntries() {
        return entries;
    }

    public final List<TeamInfo> getTags() {
        return tags;
    }

    /**
     * Only the filter is searched, not types, so with no filter every type reports false.
     */
    public final boolean containsType(int type) {
        if (this.filter != null) {
            for (int item : this.filter) {
                if (item == type) return true;
            }
        }
        return false;
    }

    public final SyncRequest setEntries(List<FriendContact> entries) {
        this.entries = entries;
        return this;
    }

    public final SyncRequest setTags(List<TeamInfo> tags) {
        this.tags = tags;
        return this;
    }

    public final SyncRequest withFilter(int[] filter) {
        final SyncRequest copy = new SyncRequest(this);
        copy.filter = filter;
        return copy;
    }
}
