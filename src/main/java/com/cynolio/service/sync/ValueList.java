/*
 * Stores the values for one map key, holding the first directly and allocating a list only when a
 * second value arrives. Duplicates are kept.
 */
package com.cynolio.service.sync;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ValueList<V> {
    public V first;
    public List<V> more;

    public ValueList(V first) {
        this.first = first;
    }

    public final void add(V value) {
        // The list is created on the second value only, so keys with a single value never allocate
        // one.
        if (more == null) more = new ArrayList<>(3);
        more.add(value);
    }

    public static <K, V> void addValue(Map<K, ValueList<V>> map, K key, V value) {
        final ValueList<V> items = map.get(key);
        if (items == null) {
            map.put(key, new ValueList<>(value));
        } else {
            items.add(value);
        }
    }
}
