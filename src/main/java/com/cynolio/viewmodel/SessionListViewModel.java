/*
 * Builds the live session list for one session type: sessions from the message repository are
 * sorted in place, then handed to an anonymous SessionEntryBuilder that also supplies friend and
 * team detail sources. While mapping the sorted list, the builder records the ids of one-to-one
 * (C) and team (T) sessions as a side effect. The friend and team sources are built from those
 * ids, so they return null until the session mapping has run at least once. Sorting is by a flag
 * value first and the sort time second, both descending.
 */
package com.cynolio.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.cynolio.base.livedata.CollectionUtils;
import com.cynolio.service.entity.FriendContact;
import com.cynolio.service.entity.SessionItem;
import com.cynolio.service.entity.msg.SessionType;
import com.cynolio.service.entity.RecentContact;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.util.EntityFlags;
import com.cynolio.service.model.SessionModels.SessionEntryBuilder;
import com.cynolio.service.repo.FriendRepo;
import com.cynolio.service.repo.MessageRepo;
import com.cynolio.service.repo.TeamRepo;
import com.cynolio.service.viewmodel.BaseViewModel;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SessionListViewModel extends BaseViewModel {

    private static Comparator<RecentContact> comparator = (s1, s2) -> compareByTime(s1, s2);

    private final TeamRepo teamRepo;
    private final MessageRepo messageRepo;
    private final FriendRepo friendRepo;

    public SessionListViewModel(Application application) {
        super(application);
        teamRepo = appEnv.getTeamRepo();
        messageRepo = appEnv.getMessageRepo();
        friendRepo = appEnv.getFriendRepo();
    }

    public final LiveData<List<SessionItem>> loadSessions(int type) {
        return SessionEntryBuilder.liveSessions(new SessionEntryBuilder() {

            // Both lists are overwritten each time a new session list passes through collectIds,
            // and they stay null before the first one.
            private List<Long> friendIds;
            private List<Long> teamIds;

            @Override
            protected LiveData<List<RecentContact>> getTypeSource() {
                // The map function returns the list unchanged and only refreshes friendIds and
                // teamIds on the way through.
                return Transformations.map(observeRecentSessions(type), source -> collectIds(source));
            }

            private List collectIds(List<RecentContact> recentSessions) {
                friendIds = CollectionUtils.mapNotNull(recentSessions, contact -> friendIdOf(contact));
                teamIds = CollectionUtils.mapNotNull(recentSessions, contact -> teamIdOf(contact));
                return recentSessions;
            }

            private Long friendIdOf(RecentContact contact) {
                // The session type is stored as a string and compared with the enum constant's
                // name; any type other than C gives null.
                return SessionType.C.name().equals(contact.getSessionType()) ? contact.getSessionId() : null;
            }

            private Long teamIdOf(RecentContact contact) {
                return SessionType.T.name().equals(contact.getSessionType()) ? contact.getSessionId() : null;
            }

            @Override
            protected LiveData<List<FriendContact>> getFriendSource() {
                // Returns null both before any session list was mapped and when the list held no C
                // sessions, so no repository request is made for an empty id list.
                if (friendIds != null && !friendIds.isEmpty()) {
                    return friendRepo.getFriendDetailListByIds(friendIds);
                }
                return null;
            }

            @Override
            protected LiveData<List<TeamInfo>> getChannelSource() {
                // Same rule as the friend source, using the ids of T sessions.
                if (teamIds != null && !teamIds.isEmpty()) {
                    return teamRepo.getTeamsByIds(teamIds);
                }
                return null;
            }
        });
    }

    private LiveData<List<RecentContact>> observeRecentSessions(int type) {
        return Transformations.map(messageRepo.getSessionListByType(type), source -> sortSessions(source));
    }

    /**
     * Sorts the caller's list in place and returns that same list; a null or empty list becomes
     * null rather than an empty list.
     */
    private static List sortSessions(List<RecentContact> recentContacts) {
        if (recentContacts != null && !recentContacts.isEmpty()) {
            Collections.sort(recentContacts, comparator);
            return recentContacts;
        }
        return null;
    }

    // Orders by priority descending, then by time descending.
    private static int compareByTime(RecentContact rc1, RecentContact rc2) {
        long stamp = EntityFlags.getFlag1(rc1) - EntityFlags.getFlag1(rc2);
        if (stamp != 0) {
            // The long difference is reduced to -1 or 1 instead of being cast to int, where
            // truncation could flip its sign. For flags 3 and 1 the difference is 2, so rc1 sorts
            // first.
            return stamp > 0 ? -1 : 1;
        }

        long d = rc1.getSortTime() - rc2.getSortTime();
        // Only reached when the flags are equal; sort times 500 and 800 give -300, so rc2 (the
        // later one) comes first.
        return d == 0 ? 0 : (d > 0 ? -1 : 1);
    }
}
