/*
 * Lists the user's teams and hands a tapped team to the shared pick service through
 * sendTeamSession. The list and title are set up in onActivityCreated, then the team list from the
 * contact view model is observed and each update replaces the adapter's list. The title is set
 * only when the request carries a non-zero title resource.
 */
package com.cynolio.pick;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynolio.R;
import com.cynolio.adapter.TeamAdapter;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.pick.base.PickTeamBaseFragment;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.model.ActionRequest;

import java.util.List;

public class PickTeamFragment extends PickTeamBaseFragment {

    /**
     * Stores the request in the arguments so PickBaseFragment.onCreate can read it into pickBiz.
     */
    public static PickTeamFragment create(ActionRequest biz) {
        PickTeamFragment fragment = new PickTeamFragment();
        Bundle arg = new Bundle();
        putBizToArgs(arg, biz);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pick_team, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    public RecyclerView recyclerView;

    private void initViews() {
        recyclerView = getView().findViewById(R.id.recycler_view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is created first so the observer's first delivery in observeTeams finds it.
        initAdapter();

        observeTeams();
    }

    private TeamAdapter adapter;

    private void initAdapter() {
        LinearLayoutManager mlayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mlayoutManager);
        adapter = new TeamAdapter(team -> onTeamClicked(team), contactViewModel);

        recyclerView.setAdapter(adapter);

        // Zero means no title, which getBizTitleRes returns when the request is absent or is not a
        // BaseAction.
        int bizTitle = getBizTitleRes();
        if (bizTitle != 0) {
            TitleOptions options = new TitleOptions();
            options.title = getString(bizTitle);
            initTitleBarFromId(R.id.tool_bar, options);
        }
    }


    private void onTeamClicked(final TeamInfo team) {
        sendTeamSession(team);
    }

    private void showTeams(List<TeamInfo> groups) {
        adapter.assignList(groups);
    }

    private void observeTeams() {
        // Observed with the fragment's own lifecycle rather than the view lifecycle the base class
        // uses. A null list is passed to assignList as it is.
        contactViewModel.getTeams().observe(this, new Observer<List<TeamInfo>>() {
            @Override
            public void onChanged(@Nullable List<TeamInfo> groups) {
                showTeams(groups);
            }
        });
    }
}
