/*
 * Maps a team's members, loaded by TeamRepo.loadSessionTeam, into a ContactSectionList built with
 * the current user's id; search filters that list with a SearchQuery. Each call returns a new
 * mapped LiveData.
 */
package com.cynolio.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.cynolio.base.search.SearchQuery;
import com.cynolio.model.ContactSectionList;
import com.cynolio.service.repo.TeamRepo;
import com.cynolio.service.viewmodel.BaseViewModel;

/**
 * 群成员列表：按字母分组的成员，以及在其中按昵称搜索
 */
public class TeamMemberVM extends BaseViewModel {

    private final TeamRepo teamRepo;

    public TeamMemberVM(@NonNull Application application) {
        super(application);
        teamRepo = appEnv.getTeamRepo();
    }

    public LiveData<ContactSectionList> getMembers(Long teamId) {
        // Read once per call and captured, so later emissions still use the user id from the time
        // getMembers was called.
        long userId = getUserId();
        return Transformations.map(teamRepo.loadSessionTeam(teamId),
                members -> ContactSectionList.buildWithIds(userId, members));
    }

    /**
     * 空的搜索词给出全部成员
     */
    public LiveData<ContactSectionList> search(long teamId, String text) {
        // The cast requires filterBy to return a ContactSectionList.
        return Transformations.map(getMembers(teamId),
                members -> (ContactSectionList) members.filterBy(new SearchQuery(text)));
    }
}
