/*
 * Adapts the app database to the SyncSource interface. Each observe method hands back a LiveData
 * straight from a DAO, and each query method runs a lookup by id list on the same DAOs. Nothing is
 * mapped or cached here, so results reach SyncLoaders exactly as the DAOs produce them.
 */
package com.cynolio.service.sync;

import androidx.lifecycle.LiveData;

import com.cynolio.service.db.UserDatabase;
import com.cynolio.service.entity.FriendInfo;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.entity.UserInfo;

import java.util.List;

public final class DatabaseSource implements SyncLoaders.SyncSource {

    private final UserDatabase db;
    private final long userId;
    private List<String> keys;

    public DatabaseSource(long userId, UserDatabase db) {
        this.userId = userId;
        this.db = db;
    }

    @Override
    public LiveData<List<Long>> observeIds() {
        return db.getFriendDao().getFriendIds();
    }

    @Override
    public LiveData<List<FriendInfo>> observeGroups() {
        return db.getFriendDao().getAllFriends();
    }

    @Override
    public LiveData<List<UserInfo>> observeUsers() {
        return db.getChatDao().observeAll();
    }

    @Override
    public LiveData<List<TeamInfo>> observeTags() {
        return db.getSessionDao().getActiveTeams();
    }

    /**
     * Unlike the observe methods, the query methods return a plain list, so the lookup happens
     * during the call itself.
     */
    @Override
    public List<UserInfo> queryUsers(List<Long> userIds) {
        return db.getChatDao().getByUids(userIds);
    }

    @Override
    public List<FriendInfo> queryGroups(List<Long> groupIds) {
        return db.getFriendDao().findFriendsSync(groupIds);
    }

    @Override
    public List<TeamInfo> queryTags(List<Long> tagIds) {
        return db.getSessionDao().getTeamsSync(tagIds);
    }
}
