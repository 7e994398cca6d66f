/*
 * Keeps the local friend and friend-application tables in step with the server and exposes them as
 * LiveData. Remote calls go through remoteApi with a fresh MutableLiveData that the session layer
 * fills. Most mutation results are then mapped by a private handler that writes the outcome to the
 * database and signals observers through newFriendIdLive or deletedFriendIdLive. Pushed friend
 * messages and full sync responses reach the same DAOs directly. Friend details are built in two
 * stages, first the friend rows and then the matching user rows, joined into FriendContact
 * objects. The unread application count is copied from the DAO into unreadApplyCountLive on
 * demand, not observed continuously.
 */
package com.cynolio.service.repo;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.MainThread;
import androidx.lifecycle.ExLiveData;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.cynolio.base.AppContextHolder;
import com.cynolio.base.livedata.CollectionUtils;
import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.base.livedata.LiveDataHelper.TwoStepLoader;
import com.cynolio.base.util.Logger;
import com.cynolio.service.R;
import com.cynolio.service.entity.AddFriendInfo;
import com.cynolio.service.entity.FriendContact;
import com.cynolio.service.entity.FriendInfo;
import com.cynolio.service.entity.FriendSource;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.UserInfo;
import com.cynolio.service.entity.msg.SessionType;
import com.cynolio.service.entity.msg.SubMsgType;
import com.cynolio.service.message.MessageFactory;
import com.cynolio.service.response.Result;
import com.cynolio.service.session.ServiceManager;
import com.cynolio.service.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * UserRepo and SettingsRepo are fetched from the container once, at construction, and reused for
 * every later call.
 */
public class FriendRepo extends IRepo {
    private UserRepo userRepo;
    private SettingsRepo settingsRepo;
    public static final String TAG = "FriendRepo";

    /**
     * Carries a friend id whenever a friend row is added or changed; a bulk sync posts 0, which
     * names no single friend.
     */
    private MutableLiveData<Long> newFriendIdLive = new ExLiveData<>();
    /**
     * Carries the id passed to deleteFriendLive after each delete request completes, whether or
     * not the server accepted it.
     */
    private MutableLiveData<Long> deletedFriendIdLive = new ExLiveData<>();
    /**
     * Holds the last unread application count copied from the DAO; it only changes when
     * notifyApplyCountChanged runs, not when the table changes by itself.
     */
    private MutableLiveData<Integer> unreadApplyCountLive = new ExLiveData<>();

    public FriendRepo(LifecycleOwner lifecycleOwner, ServiceManager serviceManager) {
        super(lifecycleOwner, serviceManager);
        userRepo = serviceManager.getUserRepo();
        settingsRepo = serviceManager.getSettingsRepo();
    }

    public MutableLiveData<Long> getNewFriendIdLive() {
        return newFriendIdLive;
    }

    public MutableLiveData<Long> getDeletedFriendIdLive() {
        return deletedFriendIdLive;
    }


    /**
     * 获取是否好友的实时信息
     *
     * @param friendId 好友的用户id
     **/
    public LiveData<FriendInfo> getFriendLive(long friendId) {
        // Returns the DAO's LiveData directly with no user details attached; getFriendDetailLive
        // adds those.
        return getDatabase().getFriendDao().findFriend(friendId);
    }


    /**
     * 同步好友信息
     *
     * @param jsonString 完整的响应消息体
     */
    public void syncFriendsFromJson(String jsonString) {
        // Null or empty bodies are ignored without touching the database or the stored timestamp.
        if (TextUtils.isEmpty(jsonString))
            return;
        //解析好友列表json
        JsonObject responseJson = JsonUtils.parseObject(jsonString);
        // Expects a top-level friendList array in the body; the method continues only when
        // JsonUtils yields a non-null list.
        JsonArray friendArray = responseJson.get("friendList").getAsJsonArray();
        List<FriendInfo> friendInfoList = JsonUtils.fromJsonArray(friendArray, FriendInfo.LIST_TYPE);
        if (friendInfoList == null) return;

        Logger.info(TAG, "insert sync friend infos");
        //保存到数据库
        List<Long> anyDeleted = new ArrayList<>();
        // Tracks the newest updateTime in the batch, e.g. times 5, 9 and 7 give 9; an empty list
        // leaves 0, which saveFriendTimestamp does not store over a missing key, since that reads
        // as 0.
        long maxTs = 0L;
        for (FriendInfo friInfo : friendInfoList) {
            maxTs = Math.max(friInfo.getUpdateTime(), maxTs);
            // Rows whose flag is 0 are collected for deletion.
            if (friInfo.getFlag() == 0L) {
                anyDeleted.add(friInfo.getFriendId());
            }
        }
        // Every row, including the flag-0 ones, is inserted first and the flag-0 ones are deleted
        // afterwards, so one batch both refreshes and removes. The timestamp is saved only after
        // both steps, and observers then get 0 as a whole-list change signal.
        getDatabase().getFriendDao().insertAll(friendInfoList);

        // Skips the delete call when no row had flag 0.
        if (anyDeleted.size() > 0) {
            getDatabase().getFriendDao().deleteByIds(anyDeleted);
        }

        //更新最后更新时间
        settingsRepo.saveFriendTimestamp(maxTs);

        //通知新的好友
        newFriendIdLive.postValue(0L);
    }

    /**
     * 获取所有好友，如果有多个好友更新，那么只需查询一次好友包含的用户即可
     **/
    TwoStepLoader<List<Long>, List<FriendInfo>, List<UserInfo>, List<FriendContact>> friendLoader
                                                = new TwoStepLoader<List<Long>, List<FriendInfo>, List<UserInfo>, List<FriendContact>>() {
        // Shared loader for friend lists. By its types, the input id list yields FriendInfo rows,
        // those rows yield the matching UserInfo rows, and combine joins the two into
        // FriendContact entries. One user query therefore covers every friend in the batch.
        @Override
        protected LiveData<List<FriendInfo>> fetchFirst(List<Long> friendIds) {
            LiveData<List<FriendInfo>> friendsLive;
            // A null or empty id list selects every flagged friend of the current session user;
            // otherwise only the listed ids are looked up.
            if (friendIds == null || friendIds.size() == 0) {
                friendsLive = getDatabase()
                        .getFriendDao()
                        .getFlaggedFriends(AppContextHolder.getSessionId());
            } else {
                friendsLive = getDatabase()
                        .getFriendDao()
                        .findFriends(friendIds);
            }
            return friendsLive;
        }

        @Override
        protected LiveData<List<UserInfo>> fetchSecond(List<FriendInfo> friInfoList) {
            // Collects the friend ids of the rows and returns null instead of querying users when
            // there are none, e.g. for an empty friend list.
            List<Long> userIds = CollectionUtils.mapNotNull(friInfoList, FriendInfo::getFriendId);
            if (userIds == null || userIds.isEmpty()) {
                return null;
            }
            return userRepo.getUsers(userIds);
        }

        @Override
        protected List<FriendContact> combine(List<FriendInfo> friInfos, List<UserInfo> users) {
            // Pairs each friend with the user whose uid equals its friendId and builds a
            // FriendContact from the pair.
            return CollectionUtils.joinTwo(friInfos, FriendInfo::getFriendId,
                    users, UserInfo::getUid, FriendContact::new);
        }
    };

    /**
     * 获取好友详情列表
     */
    public LiveData<List<FriendContact>> getFriendDetailList() {
        // Passing null selects the flagged-friends branch of fetchFirst.
        return friendLoader.load(null);
    }

    /**
     * 获取指定好友的详情
     *
     * @param friendIds 好友uid
     */
    public LiveData<List<FriendContact>> getFriendDetailListByIds(List<Long> friendIds) {
        // An empty list behaves like getFriendDetailList and returns all flagged friends, not
        // none.
        return friendLoader.load(friendIds);
    }

    /**
     * 获取好友列表
     *
     **/
    public LiveData<List<FriendInfo>> getFriendListByIds(List<Long> friendIds) {
        // Returns bare FriendInfo rows for the given ids, without the user join done by
        // friendLoader.
        return getDatabase().getFriendDao().findFriends(friendIds);
    }


    /**
     * Each call creates a new DAO count source, which notifyApplyCountChanged observes once.
     */
    private final LiveData<Integer> getApplyCountSource() {
        return getDatabase().getAddFriendDao().countUnread();
    }

    /**
     * 手动刷新申请数量
     */
    public void refreshApplyCount() {
        // Needed after the application table changes by a path that does not call
        // notifyApplyCountChanged itself.
        notifyApplyCountChanged();
    }

    /**
     * 获取好友申请数量
     */
    @MainThread
    public final LiveData<Integer> getApplyCountLive() {
        // Starts a one-off recount so a new observer sees a fresh value; annotated main-thread
        // only, matching the setValue in onApplyCountChanged.
        notifyApplyCountChanged();
        return unreadApplyCountLive;
    }

    /**
     * Handles two pushed sub-types, friend application and friend added; a null message or any
     * other sub-type does nothing.
     */
    public void handleFriendMessage(Message2 msg) {
        if (msg == null) return;

        if (SubMsgType.FRIEND_APPLY.name().equals(msg.getSubMsgType())) {
            //处理好友申请通知消息
            AddFriendInfo addFriendInfo = JsonUtils.fromJson(msg.getAttach(),
                    AddFriendInfo.class);
            // An attachment that does not parse into an AddFriendInfo is dropped.
            if (addFriendInfo == null) return;

            //对方不是当前用户时，以对方用户id作为好友id
            if (addFriendInfo.getUserId() != AppContextHolder.getSessionId()) {
                // When the sender is someone else, their user id becomes the friend id, so the row
                // is keyed by the other party. When the sender is the session user, the parsed
                // friendId is kept.
                addFriendInfo.setFriendId(addFriendInfo.getUserId());
            }
            // The stored unread count is set to 0 before insert; notifyApplyCountChanged then
            // re-reads the unread total from the DAO.
            addFriendInfo.setUnreadCount(0);
            getDatabase().getAddFriendDao().insert(addFriendInfo);

            //刷新未读数量
            notifyApplyCountChanged();
        } else if (SubMsgType.FRIEND_ADD.name().equals(msg.getSubMsgType())) {
            FriendInfo friendInfo = JsonUtils.fromJson(msg.getAttach(), FriendInfo.class);
            if (friendInfo == null) return;

            //对方不是当前用户时，以对方用户id作为好友id
            if (friendInfo.getUserId() != AppContextHolder.getSessionId()) {
                // Same rule as for applications: another party's user id becomes the friend id.
                friendInfo.setFriendId(friendInfo.getUserId());
            }
            // Stores the friend, marks its applications handled, adds a tip message and signals
            // observers.
            addFriendLocally(friendInfo);
        }
    }

    private void onApplyCountChanged(Integer count) {
        // Uses setValue, not postValue, so this must run on the main thread.
        this.unreadApplyCountLive.setValue(count);
    }

    private void notifyApplyCountChanged() {
        // Observes a fresh count source once and copies the value it delivers into
        // unreadApplyCountLive, so no permanent observer is left behind per call.
        LiveDataHelper.observeForeverOnce(getApplyCountSource(),
                this::onApplyCountChanged);
    }

    /**
     * 添加好友，包含验证信息和来源等信息
     *
     * @param userId  用户id
     * @param message 认证消息
     * @param source  好友来源
     */
    public LiveData<Result<Pair<Long, FriendInfo>>> addFriendWithSource(long userId, String message, FriendSource source, Boolean alias) {
        // The remote layer fills this LiveData with the server result; the caller receives the
        // mapped view.
        MutableLiveData<Result<Pair<Long, FriendInfo>>> addFriendLive = new MutableLiveData<>();
        remoteApi.sendAddFriend(addFriendLive, userId, message, source, alias);
        // Transformations.map runs saveAddedFriend only while the returned LiveData has an active
        // observer, so the friend is stored locally only if the caller observes it.
        return Transformations.map(addFriendLive, this::saveAddedFriend);
    }

    /**
     * 添加好友
     */
    private Result saveAddedFriend(Result result) {
        // Saves only on success with a Pair whose second element, the FriendInfo, is non-null; the
        // result is returned unchanged either way.
        if (result.isSuccess() && result.getData() != null
                && ((Pair) result.getData()).second != null) {
            addFriendLocally((FriendInfo) ((Pair) result.getData()).second);
        }
        return result;
    }

    /**
     * 发送好友请求
     *
     * @param userId  用户id
     * @param message 认证消息
     * @param alias   备注昵称
     * @param source  好友来源
     **/
    public LiveData<Result<Long>> applyFriend(long userId, String message, String alias, FriendSource source) {
        // Unlike addFriendWithSource, nothing is written locally; the server result is returned as
        // is.
        MutableLiveData<Result<Long>> addFriendLive = new MutableLiveData<>();
        remoteApi.sendFriendRequest(addFriendLive, userId, message, alias, source);
        return addFriendLive;
    }

    /**
     * 搜索好友
     *
     * @param account 用户账号
     **/
    public LiveData<Result<UserInfo>> searchUserByAccount(String account) {
        // Remote lookup only; the found user is not stored by this method.
        MutableLiveData<Result<UserInfo>> userDetailLive = new MutableLiveData<>();
        remoteApi.sendQueryContact(userDetailLive, account);
        return userDetailLive;
    }


    /**
     * 获取所有好友申请
     */
    public LiveData<List<AddFriendInfo>> getFriendApplyList() {
        // All application rows, read or unread, straight from the DAO.
        return getDatabase().getAddFriendDao().getAll();
    }


    /**
     * 本地保存添加的好友
     *
     * @param friendInfo 好友信息
     */
    public void addFriendLocally(FriendInfo friendInfo) {
        // The friend row is written first and the friend's applications are then marked handled,
        // so both exist before observers are signalled at the end.
        getDatabase().getFriendDao().insert(friendInfo);
        //清除该好友的申请记录
        getDatabase().getAddFriendDao().markHandled(friendInfo.getFriendId());
        //本地发送Tip消息
        MessageRepo messageRepo = serviceContainer.getMessageRepo();
        // The message repository may be absent from the container; then only the tip message is
        // skipped, and the friend is still stored and announced.
        if (messageRepo != null) {
            // The tip goes into the session of type C with this friend, with its text taken from
            // the app's string resources.
            messageRepo.saveLocalMessage(MessageFactory.createTipMessage(friendInfo.getFriendId(), SessionType.C,
                    AppContextHolder.getAppContext().getString(R.string.we_already_friend_chat_now)));
        }
        //通知新的好友
        newFriendIdLive.postValue(friendInfo.getFriendId());
    }


    /**
     * No resources to free; IRepo calls this on ON_DESTROY.
     */
    @Override
    public void release() {
    }


    /**
     * 获取好友详情信息（包含好友的用户详情）
     *
     * @param friendId 好友用户id
     */
    public LiveData<FriendContact> getFriendDetailLive(long friendId) {
        // A new loader is built per call, so each caller gets its own chain for this one friend.
        TwoStepLoader<Long, FriendInfo, UserInfo, FriendContact> friendLoader =
                new TwoStepLoader<Long, FriendInfo, UserInfo, FriendContact>() {

                    @Override
                    protected LiveData<FriendInfo> fetchFirst(Long friendId) {
                        return friendLive(friendId);
                    }

                    @Override
                    protected LiveData<UserInfo> fetchSecond(FriendInfo friendInfo) {
                        return userLive(friendInfo);
                    }

                    @Override
                    protected FriendContact combine(FriendInfo friInfo, UserInfo userInfo) {
                        return buildContact(friInfo, userInfo);
                    }

                    protected LiveData<FriendInfo> friendLive(Long friendId) {
                        return getDatabase()
                                .getFriendDao()
                                .findFriend(friendId.longValue());
                    }

                    protected LiveData<UserInfo> userLive(FriendInfo friInfo) {
                        // Uses the friendId captured from getFriendDetailLive, not a field of
                        // friInfo, so the user lookup always targets the requested id.
                        return userRepo.getUser(friendId);
                    }

                    protected FriendContact buildContact(FriendInfo friInfo, UserInfo userInfo) {
                        return new FriendContact(friInfo, userInfo);
                    }
                };
        return friendLoader.load(friendId);
    }


    /**
     * 获取好友详情信息
     *
     * @param friendId   好友用户id
     * @param onlyCached 仅从缓存中获取好友信息
     */
    public LiveData<FriendContact> getFriendDetailWithFlag(long friendId, boolean onlyCached) {
        TwoStepLoader<Long, FriendInfo, UserInfo, FriendContact> friendLoader =
                new TwoStepLoader<Long, FriendInfo, UserInfo, FriendContact>() {
                    @Override
                    protected LiveData<FriendInfo> fetchFirst(Long friendId) {
                        return friendLive(friendId);
                    }

                    @Override
                    protected LiveData<UserInfo> fetchSecond(FriendInfo friendInfo) {
                        return userLive(friendInfo);
                    }

                    @Override
                    protected FriendContact combine(FriendInfo first, UserInfo second) {
                        return buildContact(first, second);
                    }

                    protected LiveData<FriendInfo> friendLive(Long friendId) {
                        return getDatabase()
                                .getFriendDao()
                                .findFriend(friendId.longValue());
                    }

                    protected LiveData<UserInfo> userLive(FriendInfo friInfo) {
                        // Passes !onlyCached to queryUser, e.g. onlyCached true sends false;
                        // everything else matches getFriendDetailLive.
                        return userRepo.queryUser(friendId, !onlyCached);
                    }

                    protected FriendContact buildContact(FriendInfo friInfo, UserInfo userInfo) {
                        return new FriendContact(friInfo, userInfo);
                    }
                };
        return friendLoader.load(friendId);
    }

    /**
     * 获取好友显示名称
     *
     * @param friendId 好友用户id
     */
    public LiveData<String> getFriendRemarkLive(long friendId) {
        // Maps the detail to a display name; while no detail is available, the id itself is shown.
        return Transformations.map(getFriendDetailLive(friendId), detail -> buildRemarkName(friendId, detail));
    }

    /**
     * 构造好友显示姓名
     *
     * @param friendId   好友用户id
     * @param friendInfo 好友信息
     */
    private static String buildRemarkName(long friendId, FriendContact friendInfo) {
        // A null detail gives the id as text, e.g. 42 becomes "42"; otherwise the contact's
        // preferred name is used.
        return (friendInfo != null) ? friendInfo.getPreferredName() : String.valueOf(friendId);
    }

    /**
     * 清空所有的好友申请记录
     *
     */
    public void clearFriendApplies() {
        // Removes every application row; unreadApplyCountLive is not recomputed here,
        // refreshApplyCount does that.
        getDatabase().getAddFriendDao().deleteAll();
    }

    /**
     * 将所有未读的好友申请记录标记为已读
     *
     */
    public void refreshFriendApplies() {
        // Marks all applications read, then re-reads the count so unreadApplyCountLive follows the
        // change.
        getDatabase().getAddFriendDao().markAllRead();
        notifyApplyCountChanged();
    }

    /**
     * 判断好友是否屏蔽了
     *
     * @param friendId 好友
     **/
    public boolean isFriendBlocked(long friendId) {
        // Reads the friend's bit field straight from the DAO; blocked is the lowest bit, mask 1.
        long flag = getDatabase().getFriendDao().getBits(friendId);
        return (flag & 1L) != 0L;
    }

    /**
     * 判断好友是否星标朋友
     *
     * @param friendId 好友
     **/
    public boolean isFriendStarred(long friendId) {
        long flag = getDatabase().getFriendDao().getBits(friendId);
        // Starred is mask 4, e.g. a field of 5 is both blocked and starred.
        return (flag & 4L) != 0L;
    }


    /**
     * 设置好友屏蔽
     *
     * @param friendId 好友
     * @param flag     是否拉黑
     **/
    public LiveData<Boolean> setFriendBlockedLive(long friendId, boolean flag) {
        // Flag number 0 is used for blocking; the other callers of setFriendFlagLive pass 1 for
        // mute, 2 for star and 3 for hidden.
        return setFriendFlagLive(friendId, 0, flag);
    }

    /**
     * 设置好友为星标朋友
     *
     * @param friendId 好友
     * @param flag     是否设置为星标好友
     **/
    public LiveData<Boolean> setFriendStarredLive(long friendId, boolean flag) {
        return setFriendFlagLive(friendId, 2, flag);
    }


    /**
     * 设置好友的消息免打扰
     *
     * @param friendId 好友
     * @param flag     是否消息免打扰
     **/
    public LiveData<Boolean> setFriendMuteLive(long friendId, boolean flag) {
        return setFriendFlagLive(friendId, 1, flag);
    }


    /**
     * 设置好友隐藏
     *
     * @param friendId 好友用户Id
     * @param flag     是否隐藏
     **/
    public LiveData<Boolean> setFriendHiddenLive(long friendId, boolean flag) {
        return setFriendFlagLive(friendId, 3, flag);
    }


    /**
     * 设置好友标志
     *
     * @param flag 要设置的标志
     **/
    public LiveData<Boolean> setFriendFlagLive(long friendId, int flag, boolean toggle) {
        // The server result carries the updated FriendInfo, which updateFriendFlag stores.
        MutableLiveData<Result<FriendInfo>> mutationLive = new MutableLiveData<>();
        remoteApi.sendSetFriendBits(mutationLive, friendId, flag, toggle);
        // As with the other mapped results, the database write happens only while the returned
        // LiveData is observed.
        return Transformations.map(mutationLive, this::updateFriendFlag);
    }

    /**
     * 更新好友状态
     *
     **/
    private Boolean updateFriendFlag(Result result) {
        // On success the returned row replaces the local one and its userId is posted; a success
        // without data still reports true.
        if (result.isSuccess()) {
            FriendInfo friendInfo = (FriendInfo) result.getData();
            if (friendInfo != null) {
                getDatabase().getFriendDao().insert(friendInfo);
                newFriendIdLive.postValue(friendInfo.getUserId());
            }
        }
        return result.isSuccess();
    }

    /**
     * 设置好友备注
     *
     * @param friendId 好友
     * @param remark   备注
     **/
    public LiveData<Boolean> setFriendRemarkLive(long friendId, String remark) {
        MutableLiveData<Result<Boolean>> mutationLive = new MutableLiveData<>();
        remoteApi.sendSetFriendAlias(mutationLive, friendId, remark);
        // The id and remark are captured in the lambda so the handler can write the alias locally.
        return Transformations.map(mutationLive, result -> updateFriendRemark(friendId, remark, result));
    }

    /**
     * 更新好友备注
     * @param friendId 好友用户id
     * @param remark 好友备注
     **/
    private Boolean updateFriendRemark(long friendId, String remark, Result result) {
        // The alias is written only on success, but newFriendIdLive is posted in both cases.
        if (result.isSuccess()) {
            getDatabase().getFriendDao().updateAlias(friendId, remark);
        }
        //通知好友信息变化
        newFriendIdLive.postValue(friendId);
        return result.isSuccess();
    }


    /**
     * 获取标志为2的好友和详情信息
     */
    public LiveData<List<FriendContact>> getFriendDetailsWithUsers() {
        // Same two-stage join as friendLoader, but the first stage reads friends by tag 2 and
        // takes no input.
        TwoStepLoader<Void, List<FriendInfo>, List<UserInfo>, List<FriendContact>> mutationLiveData =
                new TwoStepLoader<Void, List<FriendInfo>, List<UserInfo>, List<FriendContact>>() {
                    @Override
                    protected LiveData<List<FriendInfo>> fetchFirst(Void input) {
                        return friendsWithFlag(input);
                    }

                    @Override
                    protected LiveData<List<UserInfo>> fetchSecond(List<FriendInfo> friInfoList) {
                        return usersFor(friInfoList);
                    }

                    @Override
                    protected List<FriendContact> combine(List<FriendInfo> friInfos, List<UserInfo> users) {
                        return buildContacts(friInfos, users);
                    }

                    protected LiveData<List<FriendInfo>> friendsWithFlag(Void input) {
                        return getDatabase()
                                .getFriendDao()
                                .findByTag(2L);
                    }

                    protected LiveData<List<UserInfo>> usersFor(List<FriendInfo> friendInfoList) {
                        List<Long> friendUids = CollectionUtils.mapNotNull(friendInfoList, FriendInfo::getFriendId);
                        // With no ids, no user query is made and null is returned to the loader.
                        if (friendUids == null || friendUids.isEmpty()) {
                            return null;
                        }
                        return userRepo.getUsers(friendUids);
                    }

                    protected List<FriendContact> buildContacts(List<FriendInfo> friendInfoList, List<UserInfo> users) {
                        return CollectionUtils.joinTwo(friendInfoList, FriendInfo::getFriendId,
                                users, UserInfo::getUid, FriendContact::new);
                    }
                };

        // The input type is Void, so null is the only value to pass.
        return mutationLiveData.load(null);
    }


    /**
     * 删除好友
     *
     * @param friendId 好友id
     **/
    public LiveData<Boolean> deleteFriendLive(long friendId) {
        MutableLiveData<Result<Boolean>> mutationLive = new MutableLiveData<>();
        remoteApi.sendDeleteFriend(mutationLive, friendId);

        // The id is captured so onFriendDeleted can clean up the local rows for it.
        return Transformations.map(mutationLive, result -> onFriendDeleted(friendId, result));
    }

    /**
     * 当好友被删除时的事件处理
     *
     * @param friendId 好友的用户id
     **/
    private Boolean onFriendDeleted(long friendId, Result result) {
        // On success, both the friend row and its application rows are removed;
        // deletedFriendIdLive is posted whatever the outcome.
        if (result.isSuccess()) {
            getDatabase().getFriendDao().deleteById(friendId);
            getDatabase().getAddFriendDao().deleteByFid(friendId);
        }
        deletedFriendIdLive.postValue(friendId);
        return result.isSuccess();
    }


    /**
     * 保存好友申请消息
     *
     * @param friendApply 好友申请
     **/
    public void saveFriendApply(AddFriendInfo friendApply) {
        // Stores the application as given, with no friend-id rewrite and no count refresh, unlike
        // the FRIEND_APPLY path in handleFriendMessage.
        getDatabase().getAddFriendDao().insert(friendApply);
    }


}
