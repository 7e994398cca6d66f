/*
 * Runs a tabbed contact search over the local database. On first use, a one-time SyncLoaders load
 * over TYPES, given the shared IdIndex, fires trigger. Each query then waits for that trigger and
 * asks IdIndex for a plan of user and group ids based on the tab's flag, the text and the limit.
 * It looks those ids up in DatabaseSource and fills the users, friend records and teams into the
 * SyncRequest it returns. In loadParams and loadRequest, each stage removes its source after the
 * first value, so a stage reacts only once.
 */
package com.cynolio.service.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import com.cynolio.base.AppContextHolder;
import com.cynolio.base.search.SearchQuery;
import com.cynolio.base.livedata.CollectionUtils;
import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.service.entity.FriendContact;
import com.cynolio.service.entity.FriendInfo;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.entity.UserInfo;
import com.cynolio.service.sync.DatabaseSource;
import com.cynolio.service.sync.IdIndex;
import com.cynolio.service.sync.SyncIds;
import com.cynolio.service.sync.SyncLoaders;
import com.cynolio.service.sync.SyncParams;
import com.cynolio.service.sync.SyncRequest;

import java.util.ArrayList;
import java.util.List;

public class MergedDataViewModel extends BaseViewModel {

    /**
     * Passed to SyncLoaders.load once, when trigger is first built.
     */
    private static final Integer[] TYPES = {1, 3, 4, 5};

    /**
     * ensureTrigger creates it lazily. It holds no value until the load fires, so loadParams
     * callers wait until then.
     */
    private MutableLiveData<Void> trigger;

    private final IdIndex helper;
    private final DatabaseSource cache;

    public MergedDataViewModel(@NonNull Application application) {
        super(application);

        helper = new IdIndex();
        cache = new DatabaseSource(AppContextHolder.getSessionId(), appEnv.getDatabase());
    }

    /**
     * Tab 0 keeps the caller's limit and covers types 2 and 3, while other tabs raise the limit to
     * Integer.MAX_VALUE. Tab 2 maps to flag true and type 2; any other nonzero tab, such as 1 or
     * 3, maps to flag false and type 3.
     */
    public final LiveData<SyncRequest> query(int tabIndex, int limit, String txt) {
        if (tabIndex != 0)
            limit = Integer.MAX_VALUE;

        TypeFilter filter;
        if (tabIndex == 0)
            filter = new SingleTypeFilter(null);
        else
            filter = new SingleTypeFilter(tabIndex);

        return query(new TypeFilter[]{filter}, limit, txt);
    }

    private LiveData<SyncRequest> query(TypeFilter[] filters, int limit, String txt) {
        // Every filter's load receives this one request and fills it in place, so all emissions
        // share the same object.
        SyncRequest request = new SyncRequest(
                TypeFilter.mergeTypes(filters),
                limit,
                new SearchQuery(txt));

        return Transformations.map(
                LiveDataHelper.chainEachWithIndex(request, new Function<TypeFilter, LiveData<SyncRequest>>() {
                    @Override
                    public LiveData<SyncRequest> apply(TypeFilter filter) {
                        // The cast holds because SingleTypeFilter is the only TypeFilter subclass.
                        return loadRequest(((SingleTypeFilter) filter).getFlag(), request);
                    }
                }, filters),
                new Function<LiveDataHelper.IndexedValue<SyncRequest>, SyncRequest>() {
                    @Override
                    public SyncRequest apply(LiveDataHelper.IndexedValue<SyncRequest> iv) {
                        int index = iv.index;
                        SyncRequest request = iv.value;

                        // Index 0 passes the request unchanged; an index i above 0 narrows it to
                        // the types of filters[i - 1].
                        if (index > 0) {
                            request = request.withFilter(filters[index - 1].getTypes());
                        }

                        return request;
                    }
                }
        );
    }

    private LiveData<SyncRequest> loadRequest(Boolean flag, SyncRequest request) {
        MediatorLiveData<SyncRequest> result = LiveDataHelper.newMediator();

        LiveData<SyncParams> source = loadParams(flag, request.getLimit(), request.getConfig());
        result.addSource(source, new Observer<SyncParams>() {
            @Override
            public void onChanged(@Nullable SyncParams params) {
                // Removing the source first stops a later params value from starting a second
                // lookup.
                result.removeSource(source);

                LiveData<SyncIds> data = loadIds(params);
                result.addSource(data, new Observer<SyncIds>() {
                    @Override
                    public void onChanged(@Nullable SyncIds ids) {
                        result.removeSource(data);

                        fillRequest(request, params, ids);
                        result.setValue(request);
                    }
                });
            }
        });

        return result;
    }

    private static void fillRequest(SyncRequest request, SyncParams params, final SyncIds ids) {
        // Entries follow the order of params.userIds, and a uid missing from either map passes
        // null for that part of the FriendContact.
        request.setEntries(CollectionUtils.mapNotNull(params.userIds, new Function<Long, FriendContact>() {
            @Override
            public FriendContact apply(Long uid) {
                return new FriendContact(
                        ids.groups.get(uid),
                        ids.users.get(uid));
            }
        }));

        request.setTags(CollectionUtils.mapNotNull(params.groupIds, new Function<Long, TeamInfo>() {
            @Override
            public TeamInfo apply(Long gid) {
                // A gid with no entry in the tags map yields null here.
                return ids.tags.get(gid);
            }
        }));
    }

    public LiveData<SyncIds> loadIds(SyncParams params) {
        return loadIdsAsTask(params);
    }

    private LiveData<SyncIds> loadIdsAsTask(SyncParams params) {
        // collectIds is evaluated as an argument, so its database queries run on the calling
        // thread before postedValue is called.
        return LiveDataHelper.postedValue(collectIds(params));
    }

    private SyncIds collectIds(SyncParams params) {
        SyncIds ids = new SyncIds(params);
        // Users are keyed by uid, friend records (queried with the same user ids) by friend id,
        // and teams by tid, which are the keys fillRequest looks them up with.
        ids.users = CollectionUtils.indexBy(cache.queryUsers(ids.userIds), new Function<UserInfo, Long>() {
            @Override
            public Long apply(UserInfo userInfo) {
                return userInfo.uid;
            }
        });
        ids.groups = CollectionUtils.indexBy(cache.queryGroups(ids.userIds), new Function<FriendInfo, Long>() {
            @Override
            public Long apply(FriendInfo friendInfo) {
                return friendInfo.getFriendId();
            }
        });
        ids.tags = CollectionUtils.indexBy(cache.queryTags(ids.groupIds), new Function<TeamInfo, Long>() {
            @Override
            public Long apply(TeamInfo teamInfo) {
                return teamInfo.getTid();
            }
        });

        return ids;
    }

    private SyncParams buildSyncParams(Boolean flag, SearchQuery query, int limit) {
        return helper.createPlan(flag, query, limit);
    }

    private LiveData<SyncParams> loadParamsTask(Boolean flag, SearchQuery query, int limit) {
        return LiveDataHelper.postedValue(buildSyncParams(flag, query, limit));
    }

    private LiveData<Void> ensureTrigger() {
        // Built only once; later callers get the same trigger, and once the load has fired it
        // hands its value to new observers straight away.
        if (trigger == null) {
            trigger = new MutableLiveData<>();

            LiveData<Void> source = SyncLoaders.load(cache, helper, TYPES);
            LiveDataHelper.observeForeverOnce(source, new Observer<Void>() {
                @Override
                public void onChanged(@Nullable Void event) {
                    // setValue(null) still counts as a value, so observers are notified even
                    // though nothing is carried.
                    trigger.setValue(null);
                }
            });
        }

        return trigger;
    }

    public final LiveData<SyncParams> loadParams(Boolean flag, int limit, SearchQuery query) {
        MediatorLiveData<SyncParams> result = LiveDataHelper.newMediator();

        LiveData<Void> source = ensureTrigger();
        result.addSource(source, new Observer<Void>() {
            @Override
            public void onChanged(@Nullable Void aVoid) {
                // Removed at once so that later trigger values do not build new plans for this
                // call.
                result.removeSource(source);

                // The plan is built inside the trigger observer, so createPlan runs only after the
                // load has fired.
                LiveData<SyncParams> data = loadParamsTask(flag, query, limit);
                result.addSource(data, new Observer<SyncParams>() {
                    @Override
                    public void onChanged(SyncParams params) {
                        result.removeSource(data);
                        result.setValue(params);
                    }
                });
            }
        });
        return result;
    }

    private static abstract class TypeFilter {
        abstract int[] getTypes();

        static int[] mergeTypes(TypeFilter[] filters) {
            // Keeps first-seen order and drops repeats, so filters giving {2, 3} and {2} merge to
            // {2, 3}.
            List<Integer> types = new ArrayList<>();
            for (TypeFilter filter : filters) {
                int[] all = filter.getTypes();
                for (int t : all) {
                    if (!types.contains(t)) {
                        types.add(t);
                    }
                }
            }

            int[] out = new int[types.size()];
            for (int i = 0; i < types.size(); i++) {
                out[i] = types.get(i);
            }

            return out;
        }
    }

    private static final class SingleTypeFilter extends TypeFilter {

        final Boolean flag;

        private SingleTypeFilter(Integer type) {
            // The ternary has type Boolean, so a null type stays null rather than being unboxed;
            // type 2 gives true and any other number gives false.
            this.flag = (type != null ? type == 2 : null);
        }

        Boolean getFlag() {
            return flag;
        }

        @Override
        int[] getTypes() {
            int[] types;
            if (flag != null) {
                types = new int[1];
                types[0] = (flag ? 2 : 3);
            } else {
                types = new int[]{2, 3};
            }

            return types;
        }
    }
}
