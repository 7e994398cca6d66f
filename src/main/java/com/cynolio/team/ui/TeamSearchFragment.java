/*
 * Team search screen that binds the search view to the parent's search keyword and receives each
 * result text through onSearchResult. A non-empty text starts a searchTeams query, whose teams are
 * shown together with a SearchQuery of that text. An empty text clears the list. currentQuery
 * records the latest text so that results from an earlier query arriving late are dropped. The
 * adapter gets no navigation trigger, so submitResults is the only thing that fills the list.
 */
package com.cynolio.team.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynolio.R;
import com.cynolio.adapter.TeamListAdapter;
import com.cynolio.base.search.SearchQuery;
import com.cynolio.base.livedata.SearchQueryListener;
import com.cynolio.common.adpter.OnItemClickListener;
import com.cynolio.common.widget.CommonSearchView;
import com.cynolio.msg.TeamMessageActivity;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.team.base.NaviSearchFragment;

import java.util.List;

public class TeamSearchFragment extends NaviSearchFragment {

    public CommonSearchView searchView;
    public RecyclerView recyclerView;

    private TeamListAdapter adapter;

    /**
     * Latest text passed to onSearchResult. It is null until the first call.
     */
    private String currentQuery;

    public TeamSearchFragment() {
        super();
    }

    public static TeamSearchFragment newInstance() {

        TeamSearchFragment fragment = new TeamSearchFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_teams_search, container, false);
        return view;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {

        searchView = getView().findViewById(R.id.search_view);
        recyclerView = getView().findViewById(R.id.recycler_view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        setupSearch();
        setupList();
    }

    private void setupSearch(){

        SearchQueryListener.bind(searchView, getSearchKeyword());
        searchView.performClick();
    }

    private void setupList() {

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Built with a null trigger and false, so items arrive only through setItemsWith.
        adapter = new TeamListAdapter(this, null, createItemListener(), userViewModel, false);
        recyclerView.setAdapter(adapter);
    }

    private OnItemClickListener createItemListener() {
        return new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object object) {
                if (object instanceof TeamInfo) {

                    TeamMessageActivity.start(getContext(), ((TeamInfo) object).getTid(), null);
                    navigationViewModel.setData("finish", null);
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position, Object object) {
                return false;
            }
        };
    }

    @Override
    protected void onSearchResult(String text) {
        currentQuery = text;
        // currentQuery is updated before this branch, so after a clear, late results for older
        // text fail the check in onSearchResults.
        if (TextUtils.isEmpty(text)) {
            adapter.clearAll();
        } else {
            onSearchTextChanged(text);
        }
    }

    private void onSearchResults(String text, List<TeamInfo> teams) {
        // Example: the user types a, then ab. If the results for a come back after ab was entered,
        // a no longer equals currentQuery ab, and they are discarded.
        if (!TextUtils.equals(text, currentQuery)) {
            return;
        }
        submitResults(teams, text);
    }

    private void onSearchTextChanged(String text) {
        // Earlier observers are not removed here, so one from an older query can still fire.
        // onSearchResults filters those out by text.
        userViewModel.searchTeams(text).observe(this, (List<TeamInfo> teams) ->
                onSearchResults(text, teams));
    }

    private void submitResults(List<TeamInfo> teams, String text) {
        // Replaces the shown items with this result set, together with a SearchQuery built from
        // the same text.
        adapter.setItemsWith(teams, new SearchQuery(text));
    }


}
