/*
 * Searches one team's members locally. Members are loaded for the team id from the arguments, and
 * each query from the search view filters them in memory. The search view writes into queryLive
 * through SearchQueryListener, and each value reruns applyFilter over the loaded members.
 * applyFilter refills two parallel lists, the match results and the matching contacts, which the
 * adapter received by reference in setupRecycler. It then tells the adapter to redraw.
 */
package com.cynolio.team.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynolio.R;
import com.cynolio.adapter.SearchMemberAdapter;
import com.cynolio.base.search.SearchQuery;
import com.cynolio.base.livedata.SearchQueryListener;
import com.cynolio.model.SearchResultFactory;
import com.cynolio.service.entity.UserContact;
import com.cynolio.team.base.NaviSearchFragment;

import java.util.ArrayList;
import java.util.List;

public class TeamMemberSearchFragment extends NaviSearchFragment {

    private static String KEY_TID = "tid";

    private RecyclerView recyclerView;

    /**
     * Kept index-aligned with filteredMembers: entry i is the match result for contact i.
     */
    private List<SearchResultFactory.SearchResult> searchResults;
    /**
     * Only onMembersLoaded appends to this. Null or empty deliveries are ignored.
     */
    private List<UserContact> teamMembers = new ArrayList<>();
    private List<UserContact> filteredMembers = new ArrayList<>();
    private SearchMemberAdapter adapter;

    private MutableLiveData<String> queryLive = new MutableLiveData<>();
    private long teamId;

    public TeamMemberSearchFragment() {
        super();
    }

    /**
     * The team id is stored under KEY_TID, which onActivityCreated reads back with 0 as the
     * default.
     */
    public static TeamMemberSearchFragment newInstance(long teamId) {
        TeamMemberSearchFragment fragment = new TeamMemberSearchFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_TID, teamId);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_team_member_search, container, false);

        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle intent = getArguments();
        // Requires arguments as set by newInstance.
        teamId = intent.getLong(KEY_TID, 0);

        View root = getView();
        root.findViewById(R.id.exit).setOnClickListener(this::onExitClicked);

        initSearch();
        setupRecycler();
        observeMembers();
    }

    private void onExitClicked(View view){
        finishActivity();
    }

    private void initSearch() {

        SearchView searchView = getView().findViewById(R.id.search_view);
        SearchQueryListener.bind(searchView, queryLive);
        // Every value, including an empty string, is wrapped in a SearchQuery and filtered.
        // SearchResultFactory.match decides what an empty query matches.
        queryLive.observe(this, this::onSearchTextChanged);
    }

    private void onSearchTextChanged(String text) {
        applyFilter(new SearchQuery(text));
    }

    private void setupRecycler() {

        teamMembers = new ArrayList<>();
        searchResults = new ArrayList<>();

        recyclerView = getView().findViewById(R.id.recycler_view);
        // The adapter keeps these two list objects, so applyFilter must clear and refill them in
        // place rather than replace them.
        adapter = new SearchMemberAdapter(searchResults, filteredMembers);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    private void observeMembers() {
        userViewModel.getFriendTags(teamId)
                .observe(this, this::onMembersLoaded);
    }

    private void onMembersLoaded(List<UserContact> membersList) {

        // Null or empty lists are skipped, so such a delivery leaves the previously loaded members
        // in place.
        if (membersList == null || membersList.size() == 0) {
            return;
        }
        teamMembers.addAll(membersList);
    }

    private void applyFilter(SearchQuery query) {
        searchResults.clear();
        filteredMembers.clear();

        // A contact is kept when match returns a result. With three members and two matches, for
        // example, both lists end with two entries, in teamMembers order.
        for (UserContact contact : teamMembers) {
            SearchResultFactory.SearchResult result = SearchResultFactory.match(contact, query);
            if (null != result) {
                searchResults.add(result);
                filteredMembers.add(contact);
            }
        }

        // Full refresh, because both lists were rebuilt from scratch.
        adapter.notifyDataSetChanged();
    }




}
