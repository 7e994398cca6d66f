/*
 * Builds LiveData that combine several sources through a function, emitting only after every
 * source has produced a value, plus a LiveData that posts a single value. Each combiner shares one
 * slot list among per-source observers on a MediatorLiveData. Each observer writes its slot and
 * posts the list once no slot holds the UNSET sentinel, and Transformations.map unpacks the list
 * into the caller's function. Sources are only observed while the result has active observers.
 */
package com.cynolio.base.livedata;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import java.util.ArrayList;
import java.util.List;

public class LiveDataCombiner {


    /**
     * Adapts a BinaryMerger to BiFunction so that both sources feed merger.merge.
     */
    public static <X, Y> LiveData<Y> combineSameType(@NonNull LiveData<X> src1, @NonNull LiveData<X> src2, @NonNull BinaryMerger<X, Y> merger) {
        return combineTwo(src1, src2, new BiFunction<X, X, Y>() {
            @Override
            public Y apply(X x1, X x2) {
                return merger.merge(x1,x2);
            }
        });
    }

    public static <X, Y, Z> LiveData<Z> combineTwo(@NonNull LiveData<X> src1, @NonNull LiveData<Y> src2, @NonNull BiFunction<X, Y, Z> f) {
        MediatorLiveData<List<Object>> mediator = LiveDataHelper.newMediator();
        // All observers write into this one list, so the list posted later holds the latest value
        // of every source rather than a snapshot.
        List<Object> values = SourceObserver.newUnsetList(2);
        mediator.addSource(src1, new SourceObserver<X>(0, values, mediator));
        mediator.addSource(src2, new SourceObserver<Y>(1, values, mediator));
        return Transformations.map(mediator, new Function<List<Object>, Z>() {
            @Override
            public Z apply(List<Object> objects) {
                final Object t1 = objects.get(0);
                final Object t2 = objects.get(1);
                // Slot 0 is written only by src1's observer and slot 1 only by src2's, which is
                // what these casts rely on.
                return f.apply((X) t1, (Y) t2);
            }
        });
    }

    public static <X, Y, Z, T> LiveData<T> combineThree(@NonNull LiveData<X> src1, @NonNull LiveData<Y> src2, @NonNull LiveData<Z> src3, @NonNull TriFunction<X, Y, Z, T> f) {
        MediatorLiveData<List<Object>> mediator = LiveDataHelper.newMediator();
        List<Object> values = SourceObserver.newUnsetList(3);
        mediator.addSource(src1, new SourceObserver<X>(0, values, mediator));
        mediator.addSource(src2, new SourceObserver<Y>(1, values, mediator));
        mediator.addSource(src3, new SourceObserver<Z>(2, values, mediator));
        return Transformations.map(mediator, new Function<List<Object>, T>() {
            @Override
            public T apply(List<Object> objects) {
                final Object t1 = objects.get(0);
                final Object t2 = objects.get(1);
                final Object t3 = objects.get(2);
                // Same slot-to-source mapping as combineTwo, extended to three slots.
                return f.apply((X) t1, (Y) t2,(Z)t3);
            }
        });
    }

    public static <T> LiveData<T> fromValue(T value){
        MutableLiveData<T> mutable = new MutableLiveData<>();
        // postValue delivers on the main thread later, so getValue() returns null until that runs.
        mutable.postValue(value);
        return mutable;
    }

    // Stores each source's latest value at its index and posts the list once every slot is set.
    private static final class SourceObserver<T> implements Observer<T> {
        /**
         * Sentinel compared by identity, so a source that emits null still counts as set.
         */
        private static final Object UNSET = new Object();

        private final int index;
        private final List<Object> values;
        private final MutableLiveData<List<Object>> mediator;

        SourceObserver(int i, List<Object> vs, MutableLiveData<List<Object>> med) {
            index = i;
            values = vs;
            mediator = med;
        }

        @Override
        public void onChanged(@Nullable T t) {
            values.set(index, t);
            if (isComplete(values)) {
                dispatch(values);
            }
        }

        private void dispatch(List<Object>tuple) {
            // postValue coalesces posts made before the main thread runs, so several quick changes
            // can produce one call of the combining function.
            mediator.postValue(tuple);
        }

        private static List<Object> newUnsetList(int size) {
            List<Object> res = new ArrayList<>();
            while (res.size() < size) {
                res.add(UNSET);
            }
            return res;
        }

        private static boolean isComplete(List<Object> objects) {
            for (Object o : objects) {
                if (o==UNSET) return false;
            }
            return true;
        }

        private static boolean hasNoNulls(List<Object> objects) {
            for (Object o : objects) {
                if (o==null) return false;
            }
            return true;
        }
    }
}
