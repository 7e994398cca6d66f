/*
 * Base search screen that drives a contact search from a query LiveData and reports each loaded
 * section to onResult. A non-empty query runs searchContacts, while refreshSearch falls back to
 * loadContacts when the query is empty. Both paths go through observeResult, which keeps only one
 * result source observed at a time. setFriendAssociated stores the friendAssociated flag in the
 * arguments, onCreate reads it, and it is passed to both view model calls; when it is set, a
 * change in the user id also refreshes the results.
 */
package com.cynolio.team.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.cynolio.common.fragment.TitleBarFragment;
import com.cynolio.model.ContactSection;
import com.cynolio.viewmodel.SearchViewModel;

public class BaseSearchFragment extends TitleBarFragment {

    private SearchViewModel viewModel;
    private final MutableLiveData<String> queryLive = new MutableLiveData<>();
    private LiveData<?> resultLive;

    protected boolean friendAssociated;

    /**
     * Replaces the whole arguments bundle, dropping any other arguments. It must be called before
     * onCreate reads the flag.
     */
    protected void setFriendAssociated(boolean flag) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("friendAssociated", flag);
        setArguments(bundle);
    }

    public SearchViewModel getSearchViewModel() {
        return viewModel;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        friendAssociated = bundle != null && bundle.getBoolean("friendAssociated");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        viewModel = getViewModel(SearchViewModel.class);

        // Every query value runs search, including null or empty ones. Retry signals and data
        // changes go through refreshSearch instead, which loads the defaults for an empty query.
        queryLive.observe(getViewLifecycleOwner(), this::onQueryChanged);
        viewModel.getRetrySignal().observe(getViewLifecycleOwner(), this::onRetry);

        if (friendAssociated) {
            viewModel.getUserRepo().getUserIdLiveData().observe(getViewLifecycleOwner(), this::onDataChanged);
        }
    }

    private void onQueryChanged(String query) {
        search(query);
    }

    private void onRetry(Void aVoid) {
        refreshSearch();
    }

    private void onDataChanged(Long reqID) {
        refreshSearch();
    }

    protected final MutableLiveData<String> getQueryLive() {
        return queryLive;
    }

    private void refreshSearch() {

        String query = queryLive.getValue();
        if (!TextUtils.isEmpty(query)) {
            search(query);
        } else {
            loadDefault();
        }
    }

    private void onItemLoaded(ContactSection ordinaryItem) {
        onResult(ordinaryItem, false);
    }

    protected final void loadDefault() {

        // These results arrive with searching false, so onResult can tell the default list from
        // search hits.
        observeResult(viewModel.loadContacts(friendAssociated), this::onItemLoaded);
    }

    /**
     * Removes every observer this fragment holds on the previous source before switching, so an
     * older query's results stop reaching onResult once a newer one starts. The fragment itself,
     * not its view, is the owner here.
     */
    private <T> void observeResult(LiveData<T> live, Observer<? super T> observer) {
        if (resultLive != null) {
            resultLive.removeObservers(this);
        }
        resultLive = live;
        live.observe(this, observer);
    }

    private void onItemSelected(ContactSection item) {
        onResult(item, true);
    }

    protected void search(String query) {

        observeResult(viewModel.searchContacts(friendAssociated, query), this::onItemSelected);
    }

    protected void onResult(ContactSection adapterItem, boolean searching) {

    }
}
