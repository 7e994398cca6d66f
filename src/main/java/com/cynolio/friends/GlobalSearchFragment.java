/*
 * Runs the global search screen. It binds the toolbar's search view to the base class's text
 * LiveData and reacts to text changes. A confirmed non-empty query starts a friend search whose
 * results are fed into the adapter. Clearing the text resets the list. A type change is posted to
 * an activity-scoped view model so the host can react. The search view and adapter must exist
 * before any preset text is submitted, which sets the order of calls in onActivityCreated.
 */
package com.cynolio.friends;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynolio.R;
import com.cynolio.adapter.SearchResultAdapter;
import com.cynolio.base.livedata.SearchQueryListener;
import com.cynolio.common.widget.CommonSearchView;
import com.cynolio.common.widget.CustomToolbar;
import com.cynolio.team.base.BaseInputFragment;
import com.cynolio.service.sync.SyncRequest;
import com.cynolio.service.viewmodel.MiscViewModel;

public class GlobalSearchFragment extends BaseInputFragment {

    private CommonSearchView searchView;
    public CustomToolbar toolbar;
    public RecyclerView resultRecyclerView;
    public TextView emptyBackground;

    private SearchResultAdapter searchAdapter;

    private LiveData<SyncRequest> searchLive;
    private Observer<SyncRequest> searchObserver;


    /**
     * Arguments are set to an empty bundle, so they are present but hold no type, text or focus
     * flag.
     */
    public static GlobalSearchFragment newInstance() {
        GlobalSearchFragment fragment = new GlobalSearchFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The type, preset text and auto-focus flag are stored by the base class's putArgs and read
     * back through getText and isAutoFocusDisabled.
     */
    public static GlobalSearchFragment newInstanceWithArgs(int type, String text, boolean disableAutoFocus) {
        GlobalSearchFragment fragment = new GlobalSearchFragment();
        Bundle args = new Bundle();
        GlobalSearchFragment.putArgs(args, type, text, disableAutoFocus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_global_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    /**
     * getView is non-null here because this runs from onViewCreated, after onCreateView has
     * returned the inflated layout.
     */
    private void initViews() {
        toolbar = getView().findViewById(R.id.tool_bar);
        resultRecyclerView = getView().findViewById(R.id.recycler_view);
        emptyBackground = getView().findViewById(R.id.emptyBg);
    }

    /**
     * The search view and adapter are set up before initSearchState, because a preset query can be
     * submitted there and its results need searchAdapter.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initSearchView();
        setupRecycler(resultRecyclerView);
        initSearchState();
    }

    private void initSearchView() {
        searchView = toolbar.findViewById(R.id.search_view);
        SearchQueryListener.bind(searchView, getTextLive());
    }

    /**
     * The search view is clicked open unless auto-focus is disabled; a non-empty preset text is
     * then set with submit true, so it is searched right away.
     */
    private void initSearchState() {
        if (!isAutoFocusDisabled()) {
            searchView.performClick();
        }

        String text = getText();
        if (!TextUtils.isEmpty(text)) {
            searchView.setQuery(text, true);
        }
    }

    private void setupRecycler(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        searchAdapter = createAdapter();
        recyclerView.setAdapter(searchAdapter);
    }

    /**
     * Each confirmed query replaces the previous observer with a new one, which applies each result to the adapter. The adapter
     * keeps no pending query, so nothing chains another search.
     */
    private void observeSearch(String query) {
        // Detaching the old observer stops results of an earlier query from reaching the adapter
        // after a newer query starts.
        if (searchLive != null && searchObserver != null) {
            searchLive.removeObserver(searchObserver);
        }
        searchObserver = new Observer<SyncRequest>() {
            @Override
            public void onChanged(@Nullable SyncRequest request) {
                handleRequest(request);
            }

            public void handleRequest(@Nullable SyncRequest request) {
                searchAdapter.applyUpdate(request);
            }
        };
        searchLive = searchFriends(query);
        searchLive.observe(this, searchObserver);
    }

    /**
     * Typing alone never searches. Clearing the box resets results and hides the empty view, and
     * confirming empty text is ignored; e.g. typing "an" does nothing until confirmed, then
     * observeSearch("an") runs.
     */
    @Override
    protected void onTextChanged(String text, boolean confirm) {
        if (!confirm) {
            if (TextUtils.isEmpty(text)) {
                searchAdapter.reset();
                hideEmptyView();
            }
        } else {
            if (!TextUtils.isEmpty(text)) {
                observeSearch(text);
            }
        }
    }

    /**
     * The new type and current query are posted as a Pair under "searchMore" to the
     * activity-scoped MiscViewModel, where the host activity can observe them.
     */
    @Override
    protected void onTypeChanged(int newType, String query) {
        MiscViewModel viewModel = getActivityViewModel(MiscViewModel.class);
        viewModel.postData("searchMore", new Pair<>(newType, query));
    }

    private void hideEmptyView() {
        emptyBackground.setVisibility(View.GONE);
    }

    private void hideEmptyBackground(boolean confirm) {
        emptyBackground.setVisibility(View.GONE);
    }
}
