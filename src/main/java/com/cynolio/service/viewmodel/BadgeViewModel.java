/*
 * Exposes four badge counts from BadgeRepo as LiveData (friend, team, total and pending), with
 * calls that clear the first two and set the pending one.
 */
package com.cynolio.service.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.cynolio.service.model.BadgeCount;
import com.cynolio.service.repo.BadgeRepo;

public class BadgeViewModel extends BaseViewModel {

    protected final BadgeRepo badgeRepo;

    public BadgeViewModel(@NonNull Application application) {
        super(application);

        badgeRepo = appEnv.getBadgeRepo();
    }

    public final void clearBadges() {
        badgeRepo.clearFriendBadge();
    }

    public final LiveData<BadgeCount> getBadges() {
        return badgeRepo.getFriendBadge();
    }

    public final void refreshBadges() {
        // Clears the team badge that getBadgeCount reports, just as clearBadges does for the
        // friend badge from getBadges.
        badgeRepo.clearTeamBadge();
    }

    public final LiveData<BadgeCount> getBadgeCount() {
        return badgeRepo.getTeamBadge();
    }

    public LiveData<BadgeCount> getUnreadCount() {
        return badgeRepo.getTotalBadge();
    }

    public void setBadge(int badge, boolean abs) {
        // badge and abs go to setPendingBadge unchanged, and getBadgeTotal reports the pending
        // count.
        badgeRepo.setPendingBadge(badge, abs);
    }

    public LiveData<BadgeCount> getBadgeTotal() {
        return badgeRepo.getPendingBadge();
    }
}
