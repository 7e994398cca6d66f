/*
 * Static helpers that build and combine LiveData: sequential chains where each step's LiveData is
 * observed once and its value is fed to the next step, first-non-null fallbacks, background
 * computation on an Executor, delayed and debounced values, one-shot observers, and abstract two-
 * and three-stage loaders built on the chain. Chains are driven by a MediatorLiveData that adds
 * one step's source at a time and removes it on its first value, so each step runs only after the
 * previous one has produced output. Timed helpers share one lazily created Handler on the main
 * Looper, and observer registration is moved to the main thread through runOnMain.
 */
package com.cynolio.base.livedata;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.core.util.Function;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public final class LiveDataHelper {

    /**
     * Default quiet period used by debounce; source changes closer together than 200 ms collapse
     * into one emission.
     */
    private static final int DEBOUNCE_MILLIS = 200;
    /**
     * Shared main-Looper Handler, created on first use by getMainHandler and used by every delayed
     * or debounced helper.
     */
    private static Handler mainHandler = null;
    private static Thread mainThread = null;

    public static <T> LiveData<T> skipInitial(LiveData<T> source) {
        return new SkipInitialMediator(source);
    }

    /**
     * Only wraps the functions in a FirstNonNullChain; none of them is applied until resolve is
     * called with an input.
     */
    public static <I, O> FirstNonNullChain<I, O> firstNonNull(Function<I, LiveData<O>>... values) {
        return new FirstNonNullChain(values);
    }

    public static <I, O> LiveData<O> resolveFirstNonNull(I input, Function<I, LiveData<O>>... functions) {
        return firstNonNull(functions).resolve(input);
    }

    /**
     * Runs the functions in order, each receiving the first value emitted by the previous step's
     * LiveData; the returned LiveData ends with the last context reached.
     */
    @SafeVarargs
    public static <CTX> LiveData<CTX> chainValues(CTX initValue, Function<CTX, LiveData<CTX>>... values) {
        return new ChainRunner(values).runChain(initValue);
    }

    /**
     * Each wrapper ignores the incoming context and calls callback with one array element, so the
     * final value is the last callback's output. Example: values {a, b} runs callback(a), waits
     * for its first value, then runs callback(b) and emits that value.
     */
    public static <CTX, TYPE> LiveData<CTX> chainEach(CTX initValue, final Function<TYPE, LiveData<CTX>> callback, TYPE[] values) {
        // A raw array because generic arrays cannot be created; it is passed on unchecked as the
        // varargs of chainValues.
        Function[] functions = new Function[values.length];

        for (int i = 0; i < values.length; i++) {
            // Copied into a final local so each anonymous class captures its own element.
            final TYPE value = values[i];

            functions[i] = new Function<CTX, LiveData<CTX>>() {
                @Override
                public LiveData<CTX> apply(CTX input) {
                    return callback.apply(value);
                }
            };
        }

        return chainValues(initValue, functions);
    }

    /**
     * Same as chainEach over a List; an empty list gives a chain with no steps, which simply emits
     * initValue.
     */
    public static <CTX, TYPE> LiveData<CTX> chainList(CTX initValue, final Function<TYPE, LiveData<CTX>> callback, List<TYPE> values) {
        Function[] functions = new Function[values.size()];

        for (int i = 0; i < values.size(); i++) {
            final TYPE value = values.get(i);

            functions[i] = new Function<CTX, LiveData<CTX>>() {
                @Override
                public LiveData<CTX> apply(CTX input) {
                    return callback.apply(value);
                }
            };
        }

        return chainValues(initValue, functions);
    }

    /**
     * Loads sources one sub-list at a time, as split by CollectionUtils.partition, and appends
     * each batch's output to one results list that is also the chain context, so the final
     * emission holds the output of every batch in batch order. A batch starts only after the
     * previous loader LiveData has emitted.
     */
    public static <IN, OUT> LiveData<List<OUT>> collectBatches(List<IN> sources, int batchSize, final Function<List<IN>, LiveData<List<OUT>>> loader) {
        // Shared by all batches and returned as the final value; a new list per call keeps
        // separate collectBatches calls apart.
        final List<OUT> results = new ArrayList<>();

        return chainList(results, new Function<List<IN>, LiveData<List<OUT>>>() {
            @Override
            public LiveData<List<OUT>> apply(List<IN> keyList) {
                // Runs when the loader emits: adds that output to results and passes the same list
                // on as the next step's context.
                return Transformations.map(loader.apply(keyList), new Function<List<OUT>, List<OUT>>() {
                    @Override
                    public List<OUT> apply(List<OUT> output) {
                        results.addAll(output);

                        return results;
                    }
                });
            }
        }, CollectionUtils.partition(sources, batchSize));
    }

    /**
     * Like chainValues, but reports progress: emits the step index before each step starts and
     * steps.length once all steps finish.
     */
    @SafeVarargs
    public static <CTX> LiveData<IndexedValue<CTX>> chainWithIndex(CTX initValue, Function<CTX, LiveData<CTX>>... values) {
        return new ChainRunner(values).runChainWithIndex(initValue);
    }

    public static <CTX, TYPE> LiveData<IndexedValue<CTX>> chainEachWithIndex(CTX initValue, final Function<TYPE, LiveData<CTX>> callback, TYPE[] values) {
        Function[] functions = new Function[values.length];

        for (int i = 0; i < values.length; i++) {
            final TYPE value = values[i];

            functions[i] = new Function<CTX, LiveData<CTX>>() {
                @Override
                public LiveData<CTX> apply(CTX input) {
                    return callback.apply(value);
                }
            };
        }

        return chainWithIndex(initValue, functions);
    }

    /**
     * Returns a LiveData that runs compute on the executor the first time it gains an active
     * observer and posts the output from that thread; later activations keep the value already
     * held.
     */
    public static <I, O> LiveData<O> computeAsync(final I input, final Function<I, O> compute, final Executor executor) {
        return new LiveData<O>() {
            // Prevents rerunning compute when observers detach and reattach; onActive is called on
            // the main thread, so the flag is only touched there.
            boolean started = false;

            @Override
            protected void onActive() {
                if (started) {
                    return;
                }

                started = true;
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        O output = compute.apply(input);

                        // postValue because this runs on an executor thread, where setValue is not
                        // allowed.
                        postValue(output);
                    }
                });
            }
        };
    }

    /**
     * Every change of from is mapped and set on result, including a null mapper result.
     */
    public static <D, S> void addMappedSource(final MediatorLiveData<D> result, final MutableLiveData<S> from, final Function<S, D> mapper) {
        result.addSource(from, new Observer<S>() {
            @Override
            public void onChanged(S data) {
                result.setValue(mapper.apply(data));
            }
        });
    }

    public static <T> void forwardSource(MediatorLiveData<T> target, LiveData<T> source) {
        target.addSource(source, new Observer<T>() {
            @Override
            public void onChanged(@Nullable T data) {
                target.setValue(data);
            }
        });
    }

    /**
     * Turns every source change into a null emission on target, so observers only learn that
     * something changed.
     */
    public static <T> void forwardSignal(MediatorLiveData<Void> target, LiveData<T> source) {
        target.addSource(source, new Observer<T>() {
            @Override
            public void onChanged(@Nullable T data) {
                target.setValue(null);
            }
        });
    }

    /**
     * Unlike addMappedSource, a null callback result is dropped and target keeps its previous
     * value; target is returned for chaining.
     */
    public static <I, O> LiveData<O> addNonNullSource(MediatorLiveData<O> target, LiveData<I> source, final Function<I, O> callback) {
        target.addSource(source, new Observer<I>() {
            @Override
            public void onChanged(@Nullable I data) {
                O value = callback.apply(data);

                if (value != null) {
                    target.setValue(value);
                }
            }
        });

        return target;
    }

    /**
     * A fresh mediator per call; it maps only while it is observed.
     */
    public static <I, O> LiveData<O> mapSource(LiveData<I> source, Function<I, O> callback){
        return addNonNullSource(LiveDataHelper.<O>newMediator(), source, callback);
    }

    /**
     * Every source value becomes null, but Transformations.map still emits once per change.
     */
    public static <T> LiveData<Void> mapToVoid(LiveData<T> source) {
        return Transformations.map(source, new Function<T, Void>() {
            @Override
            public Void apply(T input) {
                return null;
            }
        });
    }

    /**
     * Registers a no-op observer that is never removed, so the LiveData stays active and its
     * onActive work and upstream sources keep running without a lifecycle owner.
     */
    public static <T> LiveData<T> keepActive(LiveData<T> liveData) {
        liveData.observeForever(new Observer<T>() {
            @Override
            public void onChanged(@Nullable T t) {
            }
        });

        return liveData;
    }

    /**
     * Delivers only the first value seen while lifecycleOwner is active, then unregisters.
     * Registration is moved to the main thread because LiveData.observe must be called there.
     */
    public static <T> void observeOnce(@NonNull LifecycleOwner lifecycleOwner, final LiveData<T> liveData, final Observer<? super T> observer) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                liveData.observe(lifecycleOwner, new Observer<T>() {
                    @Override
                    public void onChanged(@Nullable T t) {
                        // Removed before forwarding, so the wrapper stops receiving before the
                        // callback runs and a value set from inside the callback does not reach
                        // it.
                        liveData.removeObserver(this);
                        observer.onChanged(t);
                    }
                });
            }
        });

    }

    /**
     * Same one-shot behaviour without a lifecycle; observer may be null, in which case the call
     * only consumes the first value.
     */
    public static <T> void observeForeverOnce(final LiveData<T> liveData, final Observer<T> observer) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                liveData.observeForever(new Observer<T>() {
                    @Override
                    public void onChanged(@Nullable T t) {
                        liveData.removeObserver(this);

                        if (observer != null) {
                            observer.onChanged(t);
                        }
                    }
                });
            }
        });

    }

    /**
     * The value arrives later through the main thread, so getValue is still null right after this
     * returns; callable from any thread.
     */
    public static <T> LiveData<T> postedValue(T value) {
        MutableLiveData<T> liveData = new MutableLiveData<>();
        liveData.postValue(value);
        return liveData;
    }

    /**
     * setValue stores the value immediately, so this must be called on the main thread.
     */
    public static <T> LiveData<T> valueOf(T value) {
        MutableLiveData<T> liveData = new MutableLiveData<>();
        liveData.setValue(value);
        return liveData;
    }

    /**
     * Null is posted rather than left unset so observers are still called once; LiveData counts a
     * set null as a new value.
     */
    public static LiveData<Void> voidLiveData() {
        MutableLiveData<Void> liveData = new MutableLiveData<>();
        liveData.postValue(null);
        return liveData;
    }

    public static <T> MediatorLiveData<T> newMediator() {
        return new MediatorLiveData<>();
    }

    /**
     * Unchecked cast of a raw MutableLiveData to the requested type; no conversion happens.
     */
    public static <T> MutableLiveData<T> asMutableLiveData(MutableLiveData liveData) {
        return liveData;
    }

    public static <T> LiveDataObserver<T> asTask(LiveData<T> liveData) {
        return LiveDataObserver.of(liveData);
    }

    /**
     * Returns an empty LiveData that receives value after delayMillis on the main thread; until
     * then getValue returns null.
     */
    public static <T> LiveData<T> delayedValue(long delayMillis, final T value) {
        final MutableLiveData<T> liveData = new MutableLiveData<>();

        getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                liveData.setValue(value);
            }
        }, delayMillis);

        return liveData;
    }

    /**
     * Runs runnable once the delay has passed and lifecycleOwner is at least started, or later
     * when it becomes active. Calls observe, so it must be made on the main thread.
     */
    public static void runAfterDelay(long delaysInMillis, LifecycleOwner lifecycleOwner, final Runnable runnable) {
        delayedValue(delaysInMillis, null).observe(lifecycleOwner, new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object unused) {
                runnable.run();
            }
        });
    }

    /**
     * Each source value gets its own timer and is re-emitted delaysInMillis after it arrived,
     * unlike debounceMillis, which keeps one shared timer.
     */
    public static <T> LiveData<T> delayValues(LiveData<T> source, final long delaysInMillis) {
        final MediatorLiveData<T> result = newMediator();

        result.addSource(source, new Observer<T>() {
            @Override
            public void onChanged(@Nullable final T value1) {
                getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        result.postValue(value1);
                    }
                }, delaysInMillis);
            }
        });

        return result;
    }

    public static <T> LiveData<T> debounce(LiveData<T> source) {
        return debounceMillis(source, DEBOUNCE_MILLIS);
    }

    /**
     * Each source change cancels the pending runnable and schedules it again, so result updates
     * only after the source has been quiet for debounceMillis. Example: changes at 0, 150 and 300
     * ms with 200 ms give one update at 500 ms.
     */
    public static <T> LiveData<T> debounceMillis(final LiveData<T> source, final long debounceMillis) {
        final MediatorLiveData<T> result = newMediator();

        // One runnable per returned LiveData; reusing the same instance is what lets
        // removeCallbacks cancel the earlier schedule.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Reads the source's value when the timer fires, not the value that scheduled it,
                // so the latest change wins.
                result.setValue(source.getValue());
            }
        };

        result.addSource(source, new Observer<T>() {
            @Override
            public void onChanged(@Nullable T value1) {
                Handler handler = getMainHandler();

                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, debounceMillis);
            }
        });

        return result;
    }

    /**
     * Adds a new LiveData already holding null as a source, so observer is called with null once
     * result becomes active.
     */
    public static void addVoidSource(MediatorLiveData<?> result, Observer<Void> observer) {
       result.addSource(LiveDataHelper.<Void>valueOf(null), observer);
    }

    // Skips the first emission when the source already holds a value.
    public static final class SkipInitialMediator<T> extends MediatorLiveData<T> {

        /**
         * Set once the first emission has been dropped; every later emission passes.
         */
        private boolean skipped = false;
        private final boolean hasInitialValue;

        public SkipInitialMediator(LiveData<T> source) {
            // True when the source is empty at construction, in which case nothing is skipped;
            // otherwise the first onChanged carries the value the source already held.
            this.hasInitialValue = (source.getValue() == null);

            this.addSource(source, new Observer<T>() {
                @Override
                public void onChanged(@Nullable T value) {
                    if ((hasInitialValue == false) && (skipped == false)) {
                        skipped = true;
                    } else {
                        // postValue defers the emission to a later main-thread pass instead of
                        // delivering it inside this callback.
                        postValue(value);
                    }
                }
            });
        }
    }

    /**
     * Pairs a chain value with its step index; index is -1 when the chain stopped early because a
     * step or its LiveData was null.
     */
    public static final class IndexedValue<T> {

        public final int index;
        public final T value;

        private IndexedValue(T value) {
            this(-1, value);
        }

        private IndexedValue(int index, T value) {
            this.index = index;
            this.value = value;
        }
    }

    /**
     * One-shot filter: emits the first source value for which the predicate returns true, then
     * detaches. Uses observeForever, so the source is watched until a match or cancel, even with
     * no observers here.
     */
    public static final class FilterLiveData<T> extends MutableLiveData<T> {

        private final LiveData<T> source;
        private Observer<T> observer;

        public FilterLiveData(LiveData<T> source) {
            this.source = source;
        }

        public final FilterLiveData<T> filter(final Function<T, Boolean> filter) {
            observer = new Observer<T>() {
                @Override
                public void onChanged(@Nullable T t) {
                    // The predicate must not return null, since the Boolean is unboxed here.
                    if (filter.apply(t)) {
                        source.removeObserver(this);
                        observer = null;
                        postValue(t);
                    }
                }
            };

            source.observeForever(observer);

            return this;
        }

        /**
         * Detaches the pending source observer; does nothing after a match or an earlier cancel.
         */
        public final void cancel() {
            if (observer != null) {
                source.removeObserver(observer);
                observer= null;
            }
        }
    }

    /**
     * Each postAsync call runs function on the given executor and posts its result, so several
     * calls may run at the same time.
     */
    public static class AsyncLiveData<INPUT, OUTPUT> extends MutableLiveData<OUTPUT> {

        private final Function<INPUT, OUTPUT> function;

        public AsyncLiveData(Function<INPUT, OUTPUT> function) {
            this.function = function;
        }

        public final AsyncLiveData<INPUT, OUTPUT> postAsync(Executor executor, final INPUT input) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    OUTPUT output = function.apply(input);

                    postValue(output);
                }
            });

            return this;
        }
    }

    /**
     * Memoizes the last value emitted by any loaded LiveData; load reuses it when it is set and
     * the matcher is absent or returns true for the new input, and asks mapper for a fresh
     * LiveData otherwise.
     */
    public static class CachedSwitchMap<I, O> {

        private final Function<I, LiveData<O>> mapper;
        private final BiFunction<I, O, Boolean> matcher;
        /**
         * Written from inside the mapped LiveData each time it emits, so it holds the latest value
         * from any earlier load.
         */
        private O cachedValue;

        public CachedSwitchMap(Function<I, LiveData<O>> mapper) {
            this(mapper, null);
        }

        public CachedSwitchMap(Function<I, LiveData<O>> mapper, BiFunction<I, O, Boolean> predicate) {
            this.mapper = mapper;
            this.matcher = predicate;
        }

        public final LiveData<O> load(I input) {
            // With no matcher, the first non-null value is reused for every later input. Example:
            // a matcher that compares an id with the cached item's id loads again only when the id
            // changes.
            if (cachedValue == null || (matcher != null && !Boolean.TRUE.equals(matcher.apply(input, cachedValue)))) {
                return Transformations.map(mapper.apply(input), new Function<O, O>() {
                    @Override
                    public O apply(O input) {
                        CachedSwitchMap.this.cachedValue = input;
                        return input;
                    }
                });
            } else {
                // A fresh LiveData per call; because of postValue the cached value arrives
                // asynchronously rather than being readable at once.
                MutableLiveData<O> cached = new MutableLiveData();

                cached.postValue(cachedValue);

                return cached;
            }
        }
    }

    /**
     * Subclasses supply the two fetch steps and combine; load runs fetchFirst on the input,
     * fetchSecond on its first value, and then maps the shared state through combine. If a fetch
     * returns null the chain stops early and combine still runs with the missing results null; for
     * example, a null from fetchFirst gives combine(null, null).
     */
    public abstract static class TwoStepLoader<IN, MX, MY, OUT> {

        public final LiveData<OUT> load(IN input) {
            // One mutable state object per load travels through both steps; each step writes its
            // result into it and passes the same instance on.
            PipelineState2<IN, MX, MY> initState=new PipelineState2(input);
            
            LiveData<PipelineState2<IN, MX, MY>> state=chainValues(initState, new Function<PipelineState2<IN, MX, MY>, LiveData<PipelineState2<IN, MX, MY>>>() {
                @Override
                public LiveData<PipelineState2<IN, MX, MY>> apply(final PipelineState2<IN, MX, MY> state) {
                    LiveData<MX> liveData=fetchFirst(state.input);

                    return (liveData != null ?

                        Transformations.map(liveData, new Function<MX, PipelineState2<IN, MX, MY>>() {
                            @Override
                            public PipelineState2<IN, MX, MY> apply(MX input) {
                                state.stage1Result=input;

                                return state;
                            }
                        })
                    : null);
                }
            }, new Function<PipelineState2<IN, MX, MY>, LiveData<PipelineState2<IN, MX, MY>>>() {
                @Override
                public LiveData<PipelineState2<IN, MX, MY>> apply(final PipelineState2<IN, MX, MY> state) {
                    LiveData<MY> liveData=fetchSecond(state.stage1Result);

                    return (liveData != null ?
                        Transformations.map(liveData, new Function<MY, PipelineState2<IN, MX, MY>>() {
                            @Override
                            public PipelineState2<IN, MX, MY> apply(MY input) {
                                state.stage2Result=input;

                                return state;
                            }
                         })
                    : null);
                }
            });

            LiveData<OUT> output=Transformations.map(state, new Function<PipelineState2<IN, MX, MY>, OUT>() {
                @Override
                public OUT apply(PipelineState2<IN, MX, MY> state) {
                    return combine(state.stage1Result, state.stage2Result);
                }
            });

            return output;
        }

        protected abstract LiveData<MX> fetchFirst(IN param);
        protected abstract LiveData<MY> fetchSecond(MX param);

        protected abstract OUT combine(MX param1, MY param2);

        private static final class PipelineState2<IN, MX, MY> {
            private final IN input;
            private MX stage1Result;
            private MY stage2Result;

            public PipelineState2(IN input) {
                this.input = input;
            }
        }
    }

    /**
     * Three-stage form of TwoStepLoader: fetchFirst, fetchSecond and fetchThird run in order, each
     * fed the previous stage's first value, and a null LiveData from any fetch ends the chain with
     * the later stages null when combine runs.
     */
    public abstract static class ThreeStepLoader<IN, MX, MY, MZ, OUT> {

        public final LiveData<OUT> load(IN input) {
            PipelineState3<IN, MX, MY, MZ> initState=new PipelineState3<>(input);
            
            LiveData<PipelineState3<IN, MX, MY, MZ>> state=chainValues(initState, new Function<PipelineState3<IN, MX, MY, MZ>, LiveData<PipelineState3<IN, MX, MY, MZ>>>() {
                @Override
                public LiveData<PipelineState3<IN, MX, MY, MZ>> apply(final PipelineState3<IN, MX, MY, MZ> state) {
                    LiveData<MX> liveData= fetchFirst(state.input);

                    return (liveData != null ?
                        Transformations.map(liveData, new Function<MX, PipelineState3<IN, MX, MY, MZ>>() {
                            @Override
                            public PipelineState3<IN, MX, MY, MZ> apply(MX input) {
                                state.stage1Result=input;

                                return state;
                            }
                        })
                    : null);
                }
            }, new Function<PipelineState3<IN, MX, MY, MZ>, LiveData<PipelineState3<IN, MX, MY, MZ>>>() {
                @Override
                public LiveData<PipelineState3<IN, MX, MY, MZ>> apply(final PipelineState3<IN, MX, MY, MZ> state) {
                    LiveData<MY> liveData=fetchSecond(state.stage1Result);

                    return (liveData != null ?
                        Transformations.map(liveData, new Function<MY, PipelineState3<IN, MX, MY, MZ>>() {
                            @Override
                            public PipelineState3<IN, MX, MY, MZ> apply(MY input) {
                                state.stage2Result=input;

                                return state;
                            }
                         })
                    : null);
                }
            }, new Function<PipelineState3<IN, MX, MY, MZ>, LiveData<PipelineState3<IN, MX, MY, MZ>>>() {
                @Override
                public LiveData<PipelineState3<IN, MX, MY, MZ>> apply(final PipelineState3<IN, MX, MY, MZ> state) {
                    // fetchThird receives only the second stage's result; the input and first
                    // result reach only combine.
                    LiveData<MZ> liveData = fetchThird(state.stage2Result);

                    return (liveData != null ?
                        Transformations.map(liveData, new Function<MZ, PipelineState3<IN, MX, MY, MZ>>() {
                            @Override
                            public PipelineState3<IN, MX, MY, MZ> apply(MZ input) {
                                state.stage3Result=input;

                                return state;
                            }
                         })
                    : null);
                }
            });

            LiveData<OUT> output=Transformations.map(state, new Function<PipelineState3<IN, MX, MY, MZ>, OUT>() {
                @Override
                public OUT apply(PipelineState3<IN, MX, MY, MZ> state) {
                    return combine(state.stage1Result, state.stage2Result, state.stage3Result);
                }
            });

            return output;
        }

        protected abstract LiveData<MX> fetchFirst(IN param);
        protected abstract LiveData<MY> fetchSecond(MX param);
        protected abstract LiveData<MZ> fetchThird(MY param);

        protected abstract OUT combine(MX param1, MY param2, MZ param3);

        private static final class PipelineState3<IN, MX, MY, MZ> {
            private final IN input;
            private MX stage1Result;
            private MY stage2Result;
            private MZ stage3Result;

            public PipelineState3(IN input) {
                this.input = input;
            }
        }
    }

    /**
     * Tries each function on the same input in order and emits the first non-null value, moving to
     * the next function when a step's LiveData emits null. If every step emits null, a function is
     * null or returns null, or the functions run out, the result emits null.
     */
    public static final class FirstNonNullChain<I, O> {

        private final Function<I, LiveData<O>>[] steps;

        FirstNonNullChain(Function<I, LiveData<O>>[] functions) {
            this.steps = functions;
        }

        public final LiveData<O> resolve(I initValue) {
            MediatorLiveData<O> result = newMediator();

            resolveFrom(initValue, result, 0);

            return result;
        }

        /**
         * Each level observes one step's LiveData until its first value and removes it before
         * moving on, so at most one step source is attached to result at a time.
         */
        private void resolveFrom(final I input, final MediatorLiveData<O> result, final int index) {
            Function<I, LiveData<O>> step;

            if (index < 0 || index >= steps.length) {
                step = null;
            } else {
                step = steps[index];
            }

            LiveData<O> currentStep = (step == null ? null : step.apply(input));

            if (currentStep == null) {
                result.postValue(null);
            } else {
                result.addSource(currentStep, new Observer<O>() {
                    @Override
                    public void onChanged(@Nullable O output) {
                        result.removeSource(currentStep);

                        if (output != null) {
                            result.postValue(output);
                        } else {
                            resolveFrom(input, result,index + 1);
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs steps in which each step turns the current context into a LiveData whose first value
     * becomes the next context.
     */
    private static final class ChainRunner<CTX> {

        private final Function<CTX, LiveData<CTX>>[] steps;

        ChainRunner(Function<CTX, LiveData<CTX>>[] steps) {
            this.steps = steps;
        }

        final LiveData<CTX> runChain(CTX initValue) {
            MediatorLiveData<CTX> result = newMediator();

            runFrom(initValue, result, 0);

            return result;
        }

        final LiveData<IndexedValue<CTX>> runChainWithIndex(CTX initValue) {
            MediatorLiveData<IndexedValue<CTX>> result = newMediator();

            runFromWithIndex(initValue, result, 0);

            return result;
        }

        /**
         * Stops and posts the current context when index passes the end, the step is null or it
         * returns a null LiveData. Example: with three steps, a null from the second posts the
         * first step's output and never calls the third.
         */
        private void runFrom(final CTX input, final MediatorLiveData<CTX> result, final int index) {
            Function<CTX, LiveData<CTX>> step;

            if (index < 0 || index >= steps.length) {
                step = null;
            } else {
                step = steps[index];
            }

            LiveData<CTX> currentStep = (step == null ? null : step.apply(input));

            if (currentStep == null) {
                result.postValue(input);
            } else {
                final LiveData<CTX> current = currentStep;

                result.addSource(currentStep, new Observer<CTX>() {
                    @Override
                    public void onChanged(@Nullable CTX output) {
                        // Removed before recursing so later emissions of this step's LiveData do
                        // not restart the rest of the chain.
                        result.removeSource(current);

                        runFrom(output, result,index + 1);
                    }
                });
            }
        }

        /**
         * Posts (index, input) before attaching each step's LiveData and (steps.length, final
         * context) after the last step; a null step or null LiveData ends with index -1. Example:
         * two steps post (0, init), (1, a), (2, b), though postValue may merge updates posted
         * before the main thread runs.
         */
        private void runFromWithIndex(final CTX input, final MediatorLiveData<IndexedValue<CTX>> result, int index) {
            // An exact check is enough because the index starts at 0 and only grows by one.
            if (index == steps.length) {
                result.postValue(new IndexedValue<>(index, input));
                return;
            }

            Function<CTX, LiveData<CTX>> step = steps[index];

            if (step == null) {
                result.postValue(new IndexedValue<>(input));
                return;
            }

            final LiveData<CTX> source = step.apply(input);

            if (source == null) {
                result.postValue(new IndexedValue<>(input));
                return;
            }

            result.postValue(new IndexedValue<>(index, input));
            result.addSource(source, new Observer<CTX>() {
                @Override
                public void onChanged(@Nullable CTX ctx) {
                    result.removeSource(source);

                    runFromWithIndex(ctx, result,index + 1);
                }
            });
        }
    }

    /**
     * Created once on first use under the class lock and bound to the main Looper, so everything
     * posted to it runs on the main thread.
     */
    @NonNull private static Handler getMainHandler() {
        if (mainHandler != null) {
            return mainHandler;
        }

        synchronized (LiveDataHelper.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }

        return mainHandler;
    }

    /**
     * The main Looper's thread does not change, so caching it only saves a lookup.
     */
    @NonNull private static Thread getMainThread() {
        if (mainThread != null) {
            return mainThread;
        }

        mainThread = Looper.getMainLooper().getThread();

        return mainThread;
    }

    private static boolean isMainThread() {
        return (getMainThread() == Thread.currentThread());
    }

    /**
     * Runs inline when already on the main thread, so observers are registered before the caller
     * continues; from other threads it queues the work on the main handler.
     */
    private static void runOnMain(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }
}
