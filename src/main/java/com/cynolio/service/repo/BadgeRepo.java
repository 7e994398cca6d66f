/*
 * Turns the friend apply count and the team unread count into BadgeCount values of type 0 and 1,
 * and merges them into a type 2 total. The total mediator gets its two sources only on the first
 * getTotalBadge call. After that, each change from either source re-reads both and posts the sum.
 * The pending badge is type 3 and is set directly by callers.
 */
package com.cynolio.service.repo;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.service.model.BadgeCount;
import com.cynolio.service.session.ServiceManager;

import java.util.ArrayList;
import java.util.List;

public class BadgeRepo extends IRepo {
    private FriendRepo friendRepo;

    private TeamRepo teamRepo;

    /**
     * Holds the two mapped LiveData registered with totalBadge; an empty list marks the sources as
     * not yet subscribed.
     */
    private List<LiveData<BadgeCount>> badgeSources = new ArrayList<>(2);

    private final MediatorLiveData<BadgeCount> totalBadge = LiveDataHelper.newMediator();

    private final MediatorLiveData<BadgeCount> pendingBadge = LiveDataHelper.newMediator();

    public BadgeRepo(LifecycleOwner lifecycleowner, ServiceManager serviceContainer) {
        super(lifecycleowner, serviceContainer);

        this.friendRepo = serviceContainer.getFriendRepo();
        this.teamRepo = serviceContainer.getTeamRepo();
    }

    /**
     * 订阅合并好友和群组红点
     */
    @SuppressWarnings("unchecked")
    private void subscribeSources() {
        LiveData<BadgeCount> badge1 = getFriendBadge();
        LiveData<BadgeCount> badge2 = getTeamBadge();
        badgeSources.add(badge1);
        badgeSources.add(badge2);

        Observer<BadgeCount> observer = this::updateTotal;
        totalBadge.addSource(badge1, observer);
        totalBadge.addSource(badge2, observer);
    }

    /**
     * 累加各红点数量，发出合计
     */
    private void updateTotal(BadgeCount b) {

        // The argument is not used; both sources are re-read so the total is right whichever one
        // fired, e.g. 3 friend requests and a team count not yet set give 3.
        int total = 0;
        for (LiveData<BadgeCount> source : badgeSources) {
            BadgeCount badgeCount = source.getValue();
            total += (badgeCount != null ? badgeCount.getCount() : 0);
        }
        totalBadge.postValue(new BadgeCount(2, total, false));
    }

    /**
     * 刷新好友红点
     */
    public void clearFriendBadge() {
        // Only triggers friendRepo.refreshApplyCount; no badge value is posted here.
        friendRepo.refreshApplyCount();
    }
    /**
     * 获取好友红点
     */
    public final LiveData<BadgeCount> getFriendBadge() {
        return toBadgeLiveData(friendRepo.getApplyCountLive(), 0);
    }

    /**
     * 刷新群组红点
     */
    public void clearTeamBadge() {
        teamRepo.refreshTeamApplyCount();
    }
    /**
     * 获取群聊红点
     */
    public LiveData<BadgeCount> getTeamBadge() {
        return toBadgeLiveData(teamRepo.getUnreadCountLiveData(), 1);
    }

    private LiveData<BadgeCount> toBadgeLiveData(LiveData<Integer> countLiveData, int type) {
        // Each call builds a new mapped LiveData, so the ones registered by getTotalBadge are
        // separate from those a caller gets here; a null count maps to 0.
        return Transformations.map(countLiveData, (o) -> toBadgeCount(type, o));
    }

    private static BadgeCount toBadgeCount(int type, Integer count) {
        return new BadgeCount(type, count != null ? count : 0);
    }

    /**
     * 好友和群聊红点的合计
     */
    public LiveData<BadgeCount> getTotalBadge() {
        if (badgeSources.size() == 0) {
            subscribeSources();
        }
        return totalBadge;
    }

    public LiveData<BadgeCount> getPendingBadge() {
        return pendingBadge;
    }

    public void setPendingBadge(int count, boolean isMute) {
        pendingBadge.postValue(new BadgeCount(3, count, isMute));
    }

    @Override
    public void release() {
    }
}
