/*
 * Exposes the device contacts as ContactSection data and a search over them, both mapped from
 * AddrBookRepo.loadContacts. It also offers a retry signal that reload fires after asking the repo
 * to refresh; each call to loadContacts or searchContacts builds a new mapped LiveData.
 */
package com.cynolio.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.cynolio.base.search.SearchQuery;
import com.cynolio.model.ContactSection;
import com.cynolio.service.repo.AddrBookRepo;
import com.cynolio.service.repo.UserRepo;
import com.cynolio.service.viewmodel.BaseViewModel;

/**
 * 通讯录联系人的列表与搜索；reload 让页面重新加载
 */
public class SearchViewModel extends BaseViewModel {

    private final AddrBookRepo addrBookRepo;
    /**
     * Carries no value: each postValue(null) only tells observers to load again.
     */
    private final MutableLiveData<Void> retrySignal = new MutableLiveData<>();

    public SearchViewModel(@NonNull Application application) {
        super(application);
        addrBookRepo = appEnv.getAddrBookRepo();
    }

    public UserRepo getUserRepo() {
        return appEnv.getUserRepo();
    }

    public LiveData<Void> getRetrySignal() {
        return retrySignal;
    }

    /**
     * 重新读取本机通讯录，并通知页面重新加载
     */
    public void reload() {
        addrBookRepo.refresh();
        // The signal is posted after refresh has been called, and postValue lets reload run off
        // the main thread.
        retrySignal.postValue(null);
    }

    public LiveData<ContactSection> loadContacts(boolean friendAssociated) {
        return Transformations.map(addrBookRepo.loadContacts(friendAssociated),
                members -> ContactSection.fromMembers(members, friendAssociated));
    }

    public LiveData<ContactSection> searchContacts(boolean friendAssociated, String query) {
        // The query is built once per call and applied to every section that the contact list
        // emits.
        return Transformations.map(loadContacts(friendAssociated),
                section -> section.withSection(new SearchQuery(query)));
    }
}
