/*
 * Maps FriendRepo's friend detail list into a ContactList, either whole or filtered by a name
 * search; each call maps the repo's LiveData afresh.
 */
package com.cynolio.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.cynolio.base.search.SearchQuery;
import com.cynolio.model.ContactList;
import com.cynolio.service.entity.FriendContact;
import com.cynolio.service.repo.FriendRepo;
import com.cynolio.service.viewmodel.BaseViewModel;

/**
 * 选人建群（及加人）时的好友列表，按字母分组，可按名字搜索
 */
public class TeamViewModel extends BaseViewModel {

    private final FriendRepo friendRepo;

    public TeamViewModel(@NonNull Application application) {
        super(application);
        friendRepo = appEnv.getFriendRepo();
    }

    public LiveData<ContactList> getFriends() {
        return Transformations.map(friendRepo.getFriendDetailList(), ContactList::fromItems);
    }

    public LiveData<ContactList> search(String text) {
        // Built once per call and reused for every list the repo emits.
        SearchQuery query = new SearchQuery(text);
        return Transformations.map(friendRepo.getFriendDetailList(), friends -> {
            // The result is made with the query; friends are added in the order the repo gives
            // them, and only those whose matches returns true are kept.
            ContactList found = new ContactList(query);
            // A null list yields an empty ContactList rather than an error.
            if (friends != null) {
                for (FriendContact friend : friends) {
                    if (friend.matches(query)) {
                        found.add(friend);
                    }
                }
            }
            return found;
        });
    }
}
