/*
 * Supplies user profiles as LiveData, looking in the local database first and asking the server
 * for what is missing. Server results are written to the user table, and userIdLiveData announces
 * a uid whenever a fetched single profile is new locally or has a larger utime than the stored
 * one. It also sets or clears bit 0 of the signed-in user's bits after the server accepts a flag
 * change, and keeps two deprecated helpers that only touch settings.
 */
package com.cynolio.service.repo;

import androidx.lifecycle.ExLiveData;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.cynolio.base.AppContextHolder;
import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.service.entity.UserInfo;
import com.cynolio.service.model.SessionModels;
import com.cynolio.service.response.Result;
import com.cynolio.service.session.ServiceManager;

import java.util.List;

public class UserRepo extends IRepo{
    /**
     * Emits uids whose stored profile fetchUser created or updated, plus any posted through
     * postUserId.
     */
    private MutableLiveData<Long> userIdLiveData = new ExLiveData<>();

    public UserRepo(LifecycleOwner owner, ServiceManager provider) {
        super(owner, provider);
        settingsRepo =  provider.getSettingsRepo();
    }

    private SettingsRepo settingsRepo;

    /**
     * Builds a new loader per call: fetchFirst observes the local row, fetchSecond asks the server
     * only when that row is null, and combine prefers the server copy. fetchSecond reads the outer
     * uid, which equals the loader key.
     */
    public LiveData<UserInfo> getUser(long uid) {
        return new LiveDataHelper.TwoStepLoader<Long, UserInfo, UserInfo, UserInfo>() {
            @Override
            protected LiveData<UserInfo> fetchFirst(Long uid) {
                return queryUser(uid, true);
            }

            @Override
            protected LiveData<UserInfo> fetchSecond(UserInfo userInfo) {
                return userInfo == null ? queryUser(uid, false) : null;
            }

            @Override
            protected UserInfo combine(UserInfo userInfo, UserInfo userInfo2) {
                return userInfo2 != null ? userInfo2 : userInfo;
            }
        }.load(uid);
    }

    public LiveData<Long> getUserIdLiveData() {
        return userIdLiveData;
    }

    public void postUserId(long uid) {
        userIdLiveData.postValue(uid);
    }

    /**
     * The IdFilter built from uids passes through two chained steps, and the final value is the
     * filter's collected members.
     */
    public LiveData<List<UserInfo>> getUsers(List<Long> uids) {
        // 拉取数据：本地->服务器
        return Transformations.map(LiveDataHelper.chainValues(new SessionModels.IdFilter(uids),
                (filter) -> loadUsersOnline(filter),
                (filter) -> loadUsersOffline(filter)),
                (filter) -> getUnsyncedIds(filter));
    }

    /**
     * Queries the local database (queryUsers with onlyLocal true) for the ids the filter gives
     * under true and adds the found users to the filter; with no ids it returns null.
     */
    private LiveData loadUsersOnline(SessionModels.IdFilter filter) {
        List<Long> ids = filter.getIds(true);
        if (null == ids || ids.isEmpty()) {
            return null;
        } else {
            return Transformations.map(queryUsers(ids, true), (users) -> withOnlineUsers(filter, users));
        }
    }

    private static SessionModels.IdFilter withOnlineUsers(SessionModels.IdFilter filter, List users) {
        return filter.addMembers(true, users);
    }

    /**
     * Queries the server (onlyLocal false) for the ids the filter gives under false and adds the
     * returned users to the filter; with no ids it returns null.
     */
    private LiveData loadUsersOffline(SessionModels.IdFilter filter) {
        List<Long> ids = filter.getIds(false);
        if (null == ids || ids.isEmpty()) {
            return null;
        } else {
            return Transformations.map(queryUsers(ids, false), (users) -> withOfflineUsers(filter, users));
        }
    }

    private static SessionModels.IdFilter withOfflineUsers(SessionModels.IdFilter filter, List users) {
        return filter.addMembers(false, users);
    }

    private static List getUnsyncedIds(SessionModels.IdFilter filter) {
        return filter.getMembers();
    }

    /**
     * onlyLocal chooses between an observed local query and a server fetch that also stores its
     * result.
     */
    private LiveData<List<UserInfo>> queryUsers(List<Long> ids, boolean onlyLocal) {
        if (onlyLocal) {
            return getDatabase().getUserDao().observeByUids(ids);
        } else {
            return fetchUsers(ids);
        }
    }

    // ---------------------------------------------------
    private LiveData<List<UserInfo>> fetchUsers(List<Long> ids) {
        final MutableLiveData<Result<List<UserInfo>>> ret = new MutableLiveData<>();
        remoteApi.sendGetUsers(ret, ids);
        return Transformations.map(ret, (result) -> onUsersFetched(result));
    }

    /**
     * Non-empty server data is stored and returned; a null Result, null data or an empty list all
     * map to null.
     */
    private List onUsersFetched(Result<List<UserInfo>> result) {
        if(null != result && null != result.getData()
                && !result.getData().isEmpty()) {
            getDatabase().getUserDao().insertAllUsers(result.getData());
            return result.getData();
        } else {
            return null;
        }
    }

    // ---------------------------------------------------
    public LiveData<UserInfo> queryUser(long uid, boolean onlyLocal) {
        if (onlyLocal) {
            return getDatabase().getUserDao().observeByUid(uid);
        } else {
            return fetchUser(uid);
        }
    }

    // 服务器拉取
    private LiveData<UserInfo> fetchUser(long uid) {
        final MutableLiveData<Result<UserInfo>> ret = new MutableLiveData<>();
        remoteApi.sendGetUserById(ret, uid);

        return Transformations.map(ret, (result -> onUserFetched(uid, result)));

    }

    /**
     * The old row is read before the insert so its utime can be compared. Example: stored utime
     * 100 and fetched 120 posts the uid, while fetched 100 does not. Without data, the local row
     * is returned, which may be null.
     */
    private UserInfo onUserFetched(long uid, Result<UserInfo> result) {
        if(null != result && null != result.getData()) {
            // 保存前的本地用户资料
            UserInfo oldUser = getDatabase().getUserDao().getByUid(uid);
            getDatabase().getUserDao().insert(result.getData());

            // 本地原本没有该用户，或资料有更新时，通知该用户id
            if (null == oldUser || result.getData().utime > oldUser.utime) {
                userIdLiveData.postValue(uid);
            }
            return result.getData();
        } else {
            return getDatabase().getUserDao().getByUid(uid);
        }
    }


    @Deprecated
    public boolean isUserFlagSet(long sessionId) {
        // Reads the local setting only; no server call is made.
        return settingsRepo.isStrangerNoDisturb(sessionId);
    }

    @Deprecated
    public void setUserFlag(long sessionId, boolean flagged) {
        settingsRepo.saveStrangerNoDisturb(sessionId, flagged);
    }

    public UserInfo getSelf() {
        return getDatabase().getUserDao().getByUid(AppContextHolder.getSessionId());
    }

    @Override
    public void release() {

    }

    public LiveData<Boolean> setUserFlagRemote(long id, boolean flagged) {
        // Uses flag index 0 on the server.
        return updateUserFlag(id,0,flagged);
    }

    public LiveData<Boolean> updateUserFlag(long id, int flag, boolean addOrRemove){
        final MutableLiveData<Result<Boolean>> ret = new MutableLiveData<>();
        remoteApi.sendSetUserBits(ret, id, flag, addOrRemove);
        return Transformations.map(ret,(result -> onUserFlagUpdated(addOrRemove,result)));
    }

    /**
     * On success sets or clears bit 0 of the signed-in user's stored record from getSelf and
     * re-inserts it. Example: bits 4 become 5 when flagged and 5 become 4 when not. The return
     * value is only whether the request succeeded.
     */
    private Boolean onUserFlagUpdated(boolean flagged, Result result){
        if (result.isSuccess()){
            UserInfo user = getSelf();
            if (flagged){
                user.setBits(user.getBits()|1);
            } else {
                user.setBits(user.getBits()&~1);
            }
            getDatabase().getUserDao().insert(user);
        }
        return result.isSuccess();
    }
}
