/*
 * Friend screens use this class, and most calls pass through to FriendRepo and return its
 * LiveData. It also builds three combined streams. The first is a refresh signal with no payload
 * that fires when a friend is added or deleted. The second is a merged contact list made by
 * chaining friend requests into their users and then into friend records. The third is a picker
 * search that filters friends, and teams when asked, by a text query. The constructor fetches the
 * repos from appEnv before wiring the sources.
 */
package com.cynolio.service.viewmodel;

import android.app.Application;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Transformations;

import com.cynolio.base.livedata.CollectionUtils;
import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.base.search.SearchQuery;
import com.cynolio.model.MessageQuery;
import com.cynolio.service.entity.AddFriendInfo;
import com.cynolio.service.entity.FriendContact;
import com.cynolio.service.entity.FriendInfo;
import com.cynolio.service.entity.FriendSource;
import com.cynolio.service.entity.MergedContact;
import com.cynolio.service.entity.Searchable;
import com.cynolio.service.entity.UserInfo;
import com.cynolio.service.repo.FriendRepo;
import com.cynolio.service.repo.UserRepo;
import com.cynolio.service.response.Result;

import java.util.ArrayList;
import java.util.List;

public class FriendViewModel extends BaseViewModel {

    private FriendRepo friendRepo;

    private UserRepo userRepo;

    /**
     * The mapped value is always null, so observers treat each emission only as a cue to reload.
     */
    private final MediatorLiveData<Void> refreshSignal = new MediatorLiveData<>();

    /**
     * Each step takes the previous step's output: friend requests first, then the users named by
     * their friend ids, then the friend records for those users' uids, and combine receives all
     * three lists. The steps read friendRepo and userRepo only when load runs, which is after the
     * constructor has set them.
     */
    private final LiveDataHelper.ThreeStepLoader<Void, List<AddFriendInfo>, List<UserInfo>, List<FriendInfo>, List<MergedContact>> loader =
            new LiveDataHelper.ThreeStepLoader<Void, List<AddFriendInfo>, List<UserInfo>, List<FriendInfo>, List<MergedContact>>() {

                @Override
                protected LiveData<List<AddFriendInfo>> fetchFirst(Void aVoid) {
                    return getFriendRequests();
                }

                @Override
                protected LiveData<List<UserInfo>> fetchSecond(List<AddFriendInfo> addFriendInfos) {
                    return usersOfFriends(addFriendInfos);
                }

                @Override
                protected LiveData<List<FriendInfo>> fetchThird(List<UserInfo> userInfos) {
                    return friendsOfUsers(userInfos);
                }

                @Override
                protected List<MergedContact> combine(List<AddFriendInfo> addFriendInfos, List<UserInfo> userInfos, List<FriendInfo> friendInfos) {
                    return MergedContact.combine(addFriendInfos, userInfos, friendInfos);
                }
            };

    public FriendViewModel(@NonNull Application application) {
        super(application);

        friendRepo = appEnv.getFriendRepo();
        userRepo = appEnv.getUserRepo();

        // Must come after the repos are assigned, because bindSources reads friendRepo.
        bindSources();
    }

    // every id change only fires the refresh signal
    private void bindSources() {
        // Mapping each Long id to null lets both id streams feed the Void mediator.
        LiveDataHelper.forwardSource(refreshSignal,
                Transformations.map(friendRepo.getNewFriendIdLive(),
                        id -> null));
        LiveDataHelper.forwardSource(refreshSignal,
                Transformations.map(friendRepo.getDeletedFriendIdLive(),
                        id -> null));
    }

    public UserRepo getUserRepo() {
        return userRepo;
    }

    public final LiveData<List<FriendContact>> getFriends() {
        return friendRepo.getFriendDetailList();
    }

    public final LiveData<FriendContact> getFriend(long friendId) {
        return friendRepo.getFriendDetailLive(friendId);
    }

    public final LiveData<FriendContact> setFriendFlag(long friendId, boolean flag) {
        return friendRepo.getFriendDetailWithFlag(friendId, flag);
    }

    public final LiveData<Void> getRefreshSignal() {
        return refreshSignal;
    }

    /**
     * This is the same deleted-friend id stream that feeds refreshSignal.
     */
    public final LiveData<Long> getDeletedFriendId() {
        return friendRepo.getDeletedFriendIdLive();
    }

    private LiveData<List<FriendInfo>> friendsOfUsers(List<UserInfo> infoList) {
        // When no uids come back, null is returned instead of a LiveData and no query is made;
        // usersOfFriends does the same for friend ids.
        List<Long> uids = CollectionUtils.mapNotNull(infoList, FriendViewModel::uidOf);

        if (uids == null || uids.isEmpty())
            return null;

        return friendRepo.getFriendListByIds(uids);
    }

    private static Long uidOf(UserInfo userInfo) {
        return userInfo.getUid();
    }

    private LiveData<List<UserInfo>> usersOfFriends(List<AddFriendInfo> requests) {
        List<Long> fuids = CollectionUtils.mapNotNull(requests, FriendViewModel::friendIdOf);

        if (fuids == null || fuids.isEmpty())
            return null;

        return userRepo.getUsers(fuids);
    }

    private static Long friendIdOf(AddFriendInfo request) {
        return request.getFriendId();
    }

    private LiveData<List<AddFriendInfo>> getFriendRequests() {
        return friendRepo.getFriendApplyList();
    }

    /**
     * autoReplied is a boxed Boolean and is passed on as it is, so it may be null.
     */
    public LiveData<Result<Pair<Long, FriendInfo>>> addFriend(long friendFuid, String remark,
                                                              FriendSource source, Boolean autoReplied) {
        return friendRepo.addFriendWithSource(friendFuid, remark, source, autoReplied);
    }

    public LiveData<Result<Long>> applyFriend(long friendFuid, String remark,
                                              String greeting, FriendSource source) {
        return friendRepo.applyFriend(friendFuid, remark, greeting, source);
    }

    public LiveData<Result<UserInfo>> searchUser(String account) {
        return friendRepo.searchUserByAccount(account);
    }

    public LiveData<List<MergedContact>> getMergedContacts() {
        // The first step takes no input, so null is passed.
        return loader.load(null);
    }

    public void clearApplies() {
        friendRepo.clearFriendApplies();
    }

    public void refreshApplies() {
        friendRepo.refreshFriendApplies();
    }

    /**
     * Answers synchronously, while setBlocked returns LiveData; isStarred and setStarred are split
     * the same way.
     */
    public boolean isBlocked(long fuid) {
        return friendRepo.isFriendBlocked(fuid);
    }

    public LiveData<Boolean> setBlocked(long fuid, boolean abs) {
        return friendRepo.setFriendBlockedLive(fuid, abs);
    }

    public boolean isStarred(long fuid) {
        return friendRepo.isFriendStarred(fuid);
    }

    public LiveData<Boolean> setStarred(long fuid, boolean abs) {
        return friendRepo.setFriendStarredLive(fuid, abs);
    }

    public LiveData<Boolean> setRemark(long friendFuid, String remark) {
        return friendRepo.setFriendRemarkLive(friendFuid, remark);
    }

    public LiveData<Boolean> setMuted(long friendFuid, boolean abs) {
        return friendRepo.setFriendMuteLive(friendFuid, abs);
    }

    public LiveData<Boolean> setHidden(long friendFuid, boolean abs) {
        return friendRepo.setFriendHiddenLive(friendFuid, abs);
    }

    public LiveData<List<FriendContact>> getFriendDetails() {
        return friendRepo.getFriendDetailsWithUsers();
    }

    public LiveData<Boolean> deleteFriend(long fuid) {
        return friendRepo.deleteFriendLive(fuid);
    }

    public void saveApply(AddFriendInfo addFriendInfo) {
        friendRepo.saveFriendApply(addFriendInfo);
    }

    /**
     * 选择器的搜索：名字匹配的好友（分区 1），friendsOnly 为 false 时再加上群（分区 2）
     */
    public LiveData<MessageQuery> searchFriends(String text, boolean friendsOnly) {
        // Both sources share one MessageQuery, which is updated in place; every emission re-sends
        // that same object holding whatever lists have arrived so far. When friendsOnly is false,
        // a friend update replaces only the friend list and keeps the last team list.
        final SearchQuery query = new SearchQuery(text);
        final int[] sections = friendsOnly ? new int[]{1} : new int[]{1, 2};
        final MessageQuery result = new MessageQuery(sections, 0, query).withFilter(sections);
        // Each call builds a fresh mediator with its own sources.
        final MediatorLiveData<MessageQuery> data = new MediatorLiveData<>();
        data.addSource(friendRepo.getFriendDetailList(), friends -> {
            result.withFriends(matching(friends, query));
            data.setValue(result);
        });
        if (!friendsOnly) {
            data.addSource(appEnv.getTeamRepo().getAllTeams(), teams -> {
                result.withTeams(matching(teams, query));
                data.setValue(result);
            });
        }
        return data;
    }

    /**
     * A null list gives an empty list, and matches keep their input order.
     */
    private static <T extends Searchable> List<T> matching(List<T> items, SearchQuery query) {
        List<T> found = new ArrayList<>();
        if (items != null) {
            for (T item : items) {
                if (item.matches(query)) {
                    found.add(item);
                }
            }
        }
        return found;
    }
}
