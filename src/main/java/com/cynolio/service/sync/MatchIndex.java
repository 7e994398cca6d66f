/*
 * Maps text keys to one or more values. For a query, it hands the values under every matching key
 * to a callback until the callback asks to stop.
 */
package com.cynolio.service.sync;

import android.text.TextUtils;

import com.cynolio.base.search.SearchQuery;

import java.util.HashMap;
import java.util.Map;

/**
 * 过滤索引
 */
class MatchIndex<T> {

    public interface Matcher2<T> {
        boolean test(T t);
    }

    /**
     * HashMap order is unspecified, so which matching key is visited first, and therefore which
     * values fill a quota, is not fixed.
     */
    private final Map<String, ValueList<T>> buckets = new HashMap<>();

    public final void findMatch(SearchQuery query, Matcher2<T> matcher) {
        if (query == null || query.isEmpty() || matcher == null) return;
        for (Map.Entry<String, ValueList<T>> entry : this.buckets.entrySet()) {
            final ValueList<T> items = entry.getValue();
            // A true from the matcher ends the whole search, not just this bucket.
            if (matchesKey(query, entry.getKey()) && matchesAny(items, matcher)) return;
        }
    }

    private static <T> boolean matchesAny(ValueList<T> list, Matcher2<T> matcher) {
        if (matcher.test(list.first)) return true;
        else if (list.more != null) {
            for (T item : list.more) {
                if (matcher.test(item)) return true;
            }
        }
        return false;
    }

    public final void put(String key, T value) {
        if (TextUtils.isEmpty(key) || value == null) return;
        ValueList.addValue(this.buckets, key, value);
    }

    protected boolean matchesKey(SearchQuery query, String key) {
        return query.matches(key);
    }
}
