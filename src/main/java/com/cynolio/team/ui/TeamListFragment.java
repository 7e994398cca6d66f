/*
 * Team list screen that inflates its layout, sets up the title bar and fills a TeamListAdapter
 * from the view model's team LiveData. Views are found in onViewCreated. The adapter and data
 * observers are set up in onActivityCreated, so the list exists before any teams are submitted.
 * observeTeams2 swaps in a fresh teams LiveData, and the adapter's list is replaced with whatever
 * that source delivers. Clicking a team opens its message screen and posts a finish entry to the
 * navigation view model, and a positive badge count shows its text in the right arrow view.
 */
package com.cynolio.team.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynolio.R;
import com.cynolio.activity.TeamApplyActivity;
import com.cynolio.adapter.TeamListAdapter;
import com.cynolio.common.adpter.OnItemClickListener;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.msg.TeamMessageActivity;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.model.BadgeCount;
import com.cynolio.team.base.NaviSearchFragment;

import java.util.List;

public class TeamListFragment extends NaviSearchFragment {

    public RecyclerView recyclerView;

    private TextView rightArrow;
    private FrameLayout moreButton;
    private TeamListAdapter adapter;
    private LiveData<List<TeamInfo>> teamsData;

    public TeamListFragment() {
        super();
    }

    public static TeamListFragment newInstance() {

        TeamListFragment fragment = new TeamListFragment();

        Bundle args = new Bundle();
        // An empty arguments bundle, so getArguments is non-null for instances made here.
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_teams, container, false);
        return view;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        initViews();
        initTitleBar();
    }

    private void initViews() {

        // getView is valid because this runs from onViewCreated, after onCreateView has returned
        // the view.
        recyclerView = getView().findViewById(R.id.recycler_view);
        rightArrow = (TextView)findViewById2(R.id.right_arrow);
        moreButton = (FrameLayout)findViewById2(R.id.more);
    }

    @Override
    protected void onTeamUpdated(BadgeCount badge) {
        // Zero or negative counts hide the view. A count of 3, for example, shows the badge's
        // display text.
        if(badge.getCount() > 0){
            rightArrow.setVisibility(View.VISIBLE);
            rightArrow.setText(badge.getDisplayText());
        }else{
            rightArrow.setVisibility(View.GONE);
        }
    }

    private void initTitleBar() {
        TitleOptions options = new TitleOptions();
        options.title = getString(R.string.team_default_name);
        initTitleBarFromId(R.id.tool_bar, options);
    }

    @Override
    protected void onTitleRightClicked() {
        TeamApplyActivity.start(getActivity());
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Of the two onTeamUpdated overloads, the one matching this LiveData's value type handles
        // these emissions. The Void overload re-subscribes to the team list.
        userViewModel.loadAllData().observe(this, this::onTeamUpdated);
        setupList();
        // Subscribes once right away, so the list fills without waiting for another signal.
        observeTeams2();
    }

    private void onTeamUpdated(Void nothing) {
        observeTeams2();
    }

    private void setupList() {

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets getNaviSearchTrigger() and true here. TeamSearchFragment passes null and
        // false and feeds results by hand.
        adapter = new TeamListAdapter(this, getNaviSearchTrigger(), createItemListener(), userViewModel, true);
        recyclerView.setAdapter(adapter);
    }

    private OnItemClickListener createItemListener() {
        return new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object object) {
                if (object instanceof TeamInfo) {

                    TeamMessageActivity.start(getContext(), ((TeamInfo) object).getTid(), null);
                    // The finish key with null data is all this screen sends. Any reaction to it
                    // lies with the observers of navigationViewModel.
                    navigationViewModel.setData("finish", null);
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position, Object object) {
                return false;
            }
        };
    }

    private void onTeamsLoaded(List<TeamInfo> teamList) {
        submitTeams(teamList);
    }

    private void observeTeams2() {
        // Removes every observer this fragment has on the old source before subscribing to the new
        // one, so only the latest teams LiveData feeds the adapter.
        if (teamsData != null) {
            teamsData.removeObservers(this);
        }
        teamsData = userViewModel.getTeams();
        teamsData.observe(this, this::onTeamsLoaded);
    }

    private void submitTeams(List<TeamInfo> teamList) {

        // Replaces the adapter's list with each delivered value, including an empty list.
        adapter.assignList(teamList);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

}
