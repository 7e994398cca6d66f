/*
 * Base for the search pick screens: it inflates a search layout, binds the toolbar's search box to
 * the shared keyword LiveData, and shows results in a list whose adapter each subclass supplies
 * through createAdapter. Views are looked up in onViewCreated and wired in onActivityCreated,
 * which runs after it, so the fields are set before use. Each non-empty keyword starts a friend
 * search on the friend view model, and the newest result LiveData feeds the adapter. An empty
 * keyword resets the adapter.
 */
package com.cynolio.pick;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynolio.R;
import com.cynolio.adapter.GlobalSearchAdapter;
import com.cynolio.base.livedata.SearchQueryListener;
import com.cynolio.common.widget.CommonSearchView;
import com.cynolio.common.widget.CustomToolbar;
import com.cynolio.model.MessageQuery;
import com.cynolio.pick.base.PickContactBaseFragment;
import com.cynolio.service.model.ActionRequest;

public abstract class PickSearchBaseFragment extends PickContactBaseFragment {

    /**
     * Builds the fragment by reflection, so clazz needs an accessible no-argument constructor. If
     * instantiation fails, the error is only printed and null is returned. The request is stored
     * in the arguments for onCreate to read back.
     */
    public static PickSearchBaseFragment create(Class<? extends PickSearchBaseFragment> clazz, ActionRequest biz) {
        PickSearchBaseFragment fragment = null;
        try {
            fragment = clazz.newInstance();
            Bundle arg = new Bundle();
            putBizToArgs(arg, biz);
            fragment.setArguments(arg);
        } catch (IllegalAccessException | java.lang.InstantiationException e) {
            e.printStackTrace();
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pick_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }


    public RecyclerView recyclerView;
    public CustomToolbar toolbar;

    private void initViews() {
        recyclerView = getView().findViewById(R.id.recycler_view);
        toolbar = getView().findViewById(R.id.tool_bar);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onViewCreated, so toolbar and recyclerView are already found and the contact
        // view models from the base class are set.
        initSearchView();

        //initialize row adapter
        initRecyclerView();
    }

    @Override
    protected void onSearchTextChanged(String text, boolean selfTriggered) {
        // Called for both the raw and the debounced keyword, so a non-empty text may start the
        // same search twice; search swaps observers each time. Empty or null text clears the
        // results through reset.
        if (TextUtils.isEmpty(text)) {
            adapter.reset();
        } else {
            search(text);
        }
    }

    private void initSearchView() {
        //initialize search bar
        CommonSearchView searchView = toolbar.findViewById(R.id.search_view);
        SearchQueryListener.bind(searchView, getSearchKeyword());
        searchView.performClick();
    }

    private void initRecyclerView() {
        LinearLayoutManager mlayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mlayoutManager);
        // The subclass hook runs here, after contactViewModel has been set in onViewCreated, so
        // subclasses can pass it to their adapter.
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
    }

    private GlobalSearchAdapter adapter;

    protected abstract GlobalSearchAdapter createAdapter();

    private LiveData searchLiveData;
    private Observer searchObserver;

    /**
     * Each call observes the LiveData returned for that text and detaches the previous one, so
     * only the latest text's results are applied. A null result is passed through.
     */
    private void search(String text) {
        if (searchLiveData != null) {
            searchLiveData.removeObserver(searchObserver);
        }
        searchObserver = new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                applyQuery((MessageQuery) o);
            }

            private void applyQuery(@Nullable MessageQuery result) {
                adapter.applyUpdate(result);
            }
        };
        // The flag tells searchFriends whether the pending action is an AtFriend request.
        searchLiveData = friendViewModel.searchFriends(text, isAtFriendSession());
        searchLiveData.observe(this, searchObserver);
    }

    private boolean isAtFriendSession(){
        // Reads the type from the pick service's pending action, not from the request in the
        // fragment's arguments.
        return getCurrentBiz().getType()== ActionRequest.ActionType.AtFriend;
    }
}
