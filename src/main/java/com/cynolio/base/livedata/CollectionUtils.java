package com.cynolio.base.livedata;

import androidx.arch.core.util.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helpers for transforming, filtering, indexing and joining collections.
 */
public class CollectionUtils {

    /**
     * Applies a function to elements of the 'source' list in order to fill
     * the 'result' list.
     * NULL results are removed from the 'result' list.
     * @param <I> type of source elements
     * @param <O> type of result elements
     *
     * @return a list containing the result of the transformation, never null.
     */
    public static <I, O> List<O> mapNotNull(Collection<I> source,
                                            Function<I,O> mapper) {
        // A null source yields an empty list rather than null, and the mapper runs once per item
        // in the source's iteration order, which the result keeps.
        List<O> result = new ArrayList<>();
        if(source != null) {
            for (I item : source) {
                O out = mapper.apply(item);
                if (out != null) {
                    result.add(out);
                }
            }
        }
        return result;
    }

    /**
     * Applies a function to elements of the 'source' list in order to fill
     * the 'result' list.
     * NULL results are removed from the 'result' list.
     * @param <E> type of source elements
     *
     * @return a list containing the result of the transformation, never null.
     */
    public static <E> List<E> transformNotNull(Collection<E> source,
                                               Function<E,E> mapper) {
        // Same as mapNotNull with equal input and output types, so the mapper can filter by
        // returning either the item or null; retainMatching and removeMatching rely on this.
        List<E> result = new ArrayList<>();
        if(source != null) {
            for (E item : source) {
                E out = mapper.apply(item);
                if (out != null) {
                    result.add(out);
                }
            }
        }
        return result;
    }

    /**
     * Keeps the items of the 'source' collection whose mapped value is contained
     * in the 'other' collection.
     * @param mapper(source item)=>(other item)
     */
    public static <E, F> List<E> retainMatching(Collection<E> list,
                                                final Collection<F> other,
                                                final Function<E,F> mapper) {
        // Example: list [a,b,c] mapped to [1,2,3] with other {2} gives [b]. A null item is always
        // dropped, because returning it reads as "filter out". Lookup cost follows other.contains,
        // so a Set is faster than a List.
        return transformNotNull(list, new Function<E, E>() {
            @Override
            public E apply(E e) {
                F f = mapper.apply(e);
                return other.contains(f)?e:null;
            }
        });
    }

    /**
     * Removes from the 'source' collection any item whose element matches
     * one of the element from the 'other' collection.
     * @param mapper(source item)=>(other item)
     */
    public static <E, F> List<E> removeMatching(Collection<E> list,
                                                final Collection<F> other,
                                                final Function<E,F> mapper) {
        // Inverse of retainMatching: the same example gives [a,c]. Null items are dropped here
        // too, even when unmatched.
        return transformNotNull(list, new Function<E, E>() {
            @Override
            public E apply(E e) {
                F f = mapper.apply(e);
                return other.contains(f)?null:e;
            }
        });
    }

    /**
     * Applies a function to the values of the 'source' map in order to fill
     * the 'result' map.
     * Inputs which yield NULL in the mapper are removed from the results.
     * @param <KEY> type of the keys (not changed by the transformations)
     * @param <I> type of source elements
     * @param <O> type of result elements
     *
     * @return a map containing the result of the transformation, never null.
     */
    public static <KEY,I,O> Map<KEY,O> mapValues(
                    Map<KEY,I> source, Function<I,O> mapper) {
        // Keys are copied unchanged, but the result is a HashMap, so the source's iteration order
        // is not kept.
        Map<KEY,O> result = new HashMap<>();
        if(source != null) {
            for (Map.Entry<KEY, I> item : source.entrySet()) {
                O out = mapper.apply(item.getValue());
                if (out != null) {
                    result.put(item.getKey(), out);
                }
            }
        }
        return result;
    }

    /**
     * Applies a function to the keys of the 'source' MAP in order to fill
     * a transformed MAP
     * Inputs which yield NULL keys are ignored.
     * @param <KEY1> type of the source keys
     * @param <KEY2> type of the transformed keys
     * @param <VALUE> type of the values (not changed by the transformation)
     *
     * @return a map containing the result of the transformation, never null.
     */
    public static <KEY1,KEY2,VALUE> Map<KEY2,VALUE> mapKeys(
                    Map<KEY1,VALUE> source, Function<KEY1,KEY2> mapper) {
        // Two source keys mapping to the same new key collide, and the entry visited later wins.
        // Example: {"a1":x, "a2":y} with a first-character mapper gives {"a": x or y}, depending
        // on the source's order.
        Map<KEY2,VALUE> result = new HashMap<>();
        if(source != null) {
            for (Map.Entry<KEY1, VALUE> item : source.entrySet()) {
                KEY2 key2 = mapper.apply(item.getKey());
                if (key2 != null) {
                    result.put(key2, item.getValue());
                }
            }
        }
        return result;
    }

    /**
     * Joins every x with the y that has the same key (null if there is none).
     *
     * @param xs    only xs are in the result set
     * @param keyX  the keys must have the notion of equality
     * @param ys    items looked up by key
     * @param keyY  the keys must have the notion of equality
     * @param combiner returns null if an item should not be added
     * @return  the non-null outputs of combiner(x, y)
     */
    public static <IX,IY,O> List<O> joinTwo(Collection<IX> xs,
                                            Function<IX,Long> keyX,
                                            Collection<IY> ys,
                                            Function<IY,Long> keyY,
                                            BiFunction<IX,IY,O> combiner) {

        List<O> result = new ArrayList<>();
        // Only xs drive the result, so a null or empty xs returns at once without indexing ys.
        if(xs != null && !xs.isEmpty()) {
            // 1- index based on keys
            Map<Long, IY> indexedY = indexBy(ys, keyY);
            // 2- combine each x with the y of the same key
            for (IX x : xs) {
                // A null key matches nothing, because indexBy drops null keys, so such an x
                // reaches the combiner with a null y.
                Long key = keyX.apply(x);
                // With duplicate keys in ys, only the last one indexed is found, so each x sees at
                // most one y.
                IY y = indexedY.get(key);

                O out = combiner.apply(x,y);
                if(out != null) {
                    result.add(out);
                }
            }
        }
        return result;
    }

    public static <IX,IY,IZ,O> List<O> joinThree(Collection<IX> phones,
                                     Function<IX,Long> keyPhone,
                                     Collection<IY> tracks,
                                     Function<IY,Long> keyTrack,
                                     Collection<IZ> devices,
                                     Function<IZ,Long> keyDevice,
                                     TriFunction<IX,IY,IZ,O> combiner) {


        List<O> result = new ArrayList<>();
        if(phones != null && !phones.isEmpty()) {
            // Both indexes are built once per call, so each phone costs two hash lookups instead
            // of two scans. One key from keyPhone serves both lookups, so all three collections
            // must share a key space.
            Map<Long, IY> indexedTracks = indexBy(tracks, keyTrack);
            Map<Long, IZ> indexedDevices = indexBy(devices, keyDevice);
            for (IX phone : phones) {
                Long key = keyPhone.apply(phone);
                IY track = indexedTracks.get(key);
                IZ device = indexedDevices.get(key);
                O out = combiner.apply(phone, track, device);
                if(out != null) {
                    result.add(out);
                }
            }
        }
        return result;
    }

    public static <IA,IB,IC,ID,O> List<O> joinFour(Collection<IA> phones,
                                        Function<IA,String> keyPhone,
                                        Collection<IB> tracks,
                                        Function<IB,String> keyTrack,
                                        Collection<IC> devices,
                                        Function<IC,String> keyDevice,
                                        Collection<ID> logins,
                                        Function<ID,String> keyLogin,
                                        QuadFunction<IA,IB,IC,ID,O> combiner) {
        List<O> result = new ArrayList<>();
        if(phones != null && !phones.isEmpty()) {
            // Same as joinThree but with String keys and a fourth source. The combiner is invoked
            // through combine, not apply.
            Map<String, IB> indexedTracks = indexBy(tracks, keyTrack);
            Map<String, IC> indexedDevices = indexBy(devices, keyDevice);
            Map<String, ID> indexedLogins = indexBy(logins, keyLogin);
            for (IA phone : phones) {
                String key = keyPhone.apply(phone);
                IB track = indexedTracks.get(key);
                IC device = indexedDevices.get(key);
                ID login = indexedLogins.get(key);
                O out = combiner.combine(phone, track, device, login);
                if(out != null) {
                    result.add(out);
                }
            }
        }
        return result;
    }

    /**
     * Joins every name with the y that has that name as key (null if there is none).
     *
     * @param xs    only xs are in the result set
     * @param ys    items looked up by name
     * @param keyY  the keys must have the notion of equality
     * @param combiner returns null if an item should not be added
     * @return  the non-null outputs of combiner(x, y)
     */
    public static <I,O> List<O> joinByName(Collection<String> xs,
                                           Collection<I> ys,
                                           Function<I,String> keyY,
                                           BiFunction<String,I,O> combiner) {

        List<O> result = new ArrayList<>();
        if(xs != null && !xs.isEmpty()) {
            // 1- index based on keys
            Map<String, I> indexedY = indexBy(ys, keyY);
            // 2- combine each name with the y of the same key
            for (String name : xs) {
                // Names absent from ys reach the combiner with a null y. Duplicate names in xs are
                // each combined again.
                I y = indexedY.get(name);
                O out = combiner.apply(name,y);
                if(out != null) {
                    result.add(out);
                }
            }
        }
        return result;
    }

    /**
     * Build a Map that indexes a set of items based on a key extracted from each item.
     * Note: keys may not be unique - a later item replaces an earlier one with the same key.
     * Items that yield a NULL key are ignored.
     * @param <K> the type of the key extracted from each item
     * @param <V> the type of each item
     * @return a Map much like a Key-Value SQL table
     */
    public static <K,V> Map<K,V> indexBy(Collection<V> items, Function<V,K> keyFunction) {
        // Example: items [a(key 1), b(key 2), c(key 1)] give {1:c, 2:b}.
        Map<K,V> map = new HashMap<>();
        if(items != null) {
            for (V item : items) {
                K key = keyFunction.apply(item);
                if(key != null) {
                    // later duplicates overwrite earlier ones
                    map.put(key, item);
                }
            }
        }
        return map;
    }

    /**
     * Build a Set by applying a function to every item of the input collection.
     * The output set only has distinct values. Null is excluded.
     * @param <I> type of source elements
     * @param <O> type of result elements
     *
     * @return a set containing the result of the transformation, never null.
     */
    public static <I, O> Set<O> mapNotNullToSet(Collection<I> source,
                                            Function<I,O> mapper) {
        // Example: mapped values [1, null, 1, 2] give {1, 2}; HashSet does not keep the source
        // order.
        Set<O> result = new HashSet<>();
        if(source != null) {
            for (I item : source) {
                O out = mapper.apply(item);
                if (out != null) {
                    result.add(out);
                }
            }
        }
        return result;
    }

    /**
     * Partition a large input into pages of pageSize items; the last page may be shorter.
     * The pages are views of the input list.
     *
     * @param pageSize always > 0
     * @return the partitioned data
     */
    public static <T> List<List<T>> partition(List<T> items, int pageSize) {
        List<List<T>> result = new ArrayList<>();
        if(items != null && !items.isEmpty()) {

            // Example: 7 items with pageSize 3 give pages [0,3), [3,6) and [6,7). Pages are
            // subList views, so once items is structurally changed their behaviour is undefined
            // under the List contract.
            int remaining = items.size();
            int start = 0;
            while(start < remaining) {
                int stop = start + pageSize;
                if(stop > remaining) {
                    stop = remaining;
                }
                List<T> page = items.subList(start,stop);
                result.add(page);
                start = stop;
            }
        }
        return result;
    }

    public static <T>
    T firstOfType(final List<?> items, Class<T> klazz) {
        if(items == null) {
            return null;
        }
        for(Object item : items) {
            // Exact class comparison rather than isInstance, so an instance of a subclass of klazz
            // is skipped.
            if(item != null && item.getClass() == klazz) {
                return klazz.cast(item);
            }
        }
        return null;
    }


    /**
     * Returns null for both a null and an empty list, so a null result cannot be told apart from a
     * list whose last element is null.
     */
    public static  <T> T last(final List<T> items) {
        if(items!=null && items.size()>0) {
            return items.get(items.size()-1);
        }
        return null;
    }


    /**
     * Null for a null or empty list, indistinguishable from a null first element.
     */
    public static <T> T first(final List<T> items) {
        if(items!=null && items.size()>0) {
            return items.get(0);
        }
        return null;
    }

}
