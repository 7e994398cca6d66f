/*
 * Runs a list of load steps, each picked by a type code, that read one kind of data from a
 * SyncSource and pass every emission to a SyncSink. load builds a SyncRunner, and execute chains
 * one LiveData per requested type through LiveDataHelper.chainEach. The result is mapped to Void,
 * so callers only learn that loading emitted. The sink calls sit inside Transformations.map
 * functions, which run on emissions only while the result is observed.
 */
package com.cynolio.service.sync;

import androidx.lifecycle.LiveData;
import androidx.arch.core.util.Function;
import androidx.lifecycle.Transformations;

import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.service.entity.FriendInfo;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.entity.UserInfo;

import java.util.List;

/**
 * 按类型从数据源加载数据并交给接收方
 */
public final class SyncLoaders {

    public interface SyncSink {
        void saveIds(List<Long> ids);
        void saveGroups(List<FriendInfo> groups);
        void saveUsers(List<UserInfo> users);
        void saveTags(List<TeamInfo> tags);
    }

    public interface SyncSource {
        LiveData<List<Long>> observeIds();
        LiveData<List<FriendInfo>> observeGroups();
        LiveData<List<UserInfo>> observeUsers();
        LiveData<List<TeamInfo>> observeTags();
        List<UserInfo> queryUsers(List<Long> userIds);
        List<FriendInfo> queryGroups(List<Long> groupIds);
        List<TeamInfo> queryTags(List<Long> tagIds);
    }

    /**
     * These are the type codes accepted in the what array. Any other value makes loadType return
     * null.
     */
    public static final int TYPE_IDS = 1;
    public static final int TYPE_GROUPS = 3;
    public static final int TYPE_USERS = 4;
    public static final int TYPE_TAGS = 5;

    /**
     * Each call creates a fresh runner, so runners are never shared between loads.
     */
    public static LiveData<Void> load(SyncSource source, SyncSink sink, Integer[] what) {
        return new SyncRunner(source, sink, what).execute();
    }

    private final static class SyncRunner {
        private final SyncSource source;
        private final SyncSink sink;
        private final Integer[] types;

        private SyncRunner(SyncSource source, SyncSink sink, Integer[] types) {
            this.source = source;
            this.sink = sink;
            this.types = types;
        }

        final LiveData<Void> execute() {
            // The outer map discards the runner and emits null, so observers receive null for each
            // value the chain emits and never any data.
            return Transformations.map(
                LiveDataHelper.chainEach(this, new Function<Integer, LiveData<SyncRunner>>() {
                    @Override
                    public LiveData<SyncRunner> apply(Integer type) {
                        return loadType(type);
                    }
                }, types),
                new Function<SyncRunner, Void>() {
                    @Override
                    public Void apply(SyncRunner i) {
                        return null;
                    }
                });
        }

        private LiveData<SyncRunner> loadType(int type) {
            switch (type) {
                case TYPE_IDS:
                    // Each branch returns the runner itself from its map function, which gives
                    // chainEach a uniform LiveData<SyncRunner> whatever the data type.
                    return Transformations.map(source.observeIds(), new Function<List<Long>, SyncRunner>() {
                        @Override
                        public SyncRunner apply(List<Long> ids) {
                            // This runs on every emission, so a source that updates calls the sink
                            // again with the newly emitted list.
                            sink.saveIds(ids);
                            return SyncRunner.this;
                        }
                    });
                case TYPE_GROUPS:
                    return Transformations.map(source.observeGroups(), new Function<List<FriendInfo>, SyncRunner>() {
                        @Override
                        public SyncRunner apply(List<FriendInfo> data) {
                            sink.saveGroups(data);
                            return SyncRunner.this;
                        }
                    });
                case TYPE_USERS:
                    return Transformations.map(source.observeUsers(), new Function<List<UserInfo>, SyncRunner>() {
                        @Override
                        public SyncRunner apply(List<UserInfo> data) {
                            sink.saveUsers(data);
                            return SyncRunner.this;
                        }
                    });
                case TYPE_TAGS:
                    return Transformations.map(source.observeTags(), new Function<List<TeamInfo>, SyncRunner>() {
                        @Override
                        public SyncRunner apply(List<TeamInfo> data) {
                            sink.saveTags(data);
                            return SyncRunner.this;
                        }
                    });
            }
            // Unknown type codes fall through to null, which is passed back to chainEach as is.
            return null;
        }
    }
}
