/*
 * Shows recent sessions and forwards whichever one is tapped. SessionSelectAdapter's click
 * listener sends a tapped friend to pickService.onForwardMessageTarget and a tapped team to
 * pickService.onForwardRecent. After the view exists, onActivityCreated builds the adapter and
 * title bar, then observes the ten latest sessions from sessionService and passes each emission to
 * adapter.assignList. The clear event asks for the PickSearch page.
 */
package com.cynolio.pick;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynolio.R;
import com.cynolio.adapter.SessionSelectAdapter;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.service.entity.FriendContact;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.model.ActionRequest;
import com.cynolio.pick.base.PickLimitBaseFragment;

import java.util.List;

public class PickRecentFragment extends PickLimitBaseFragment {

    public RecyclerView recyclerView;
    private SessionSelectAdapter adapter;

    public static PickRecentFragment newInstance(ActionRequest request) {
        PickRecentFragment fragment = new PickRecentFragment();
        Bundle bundle = new Bundle();
        putBizToArgs(bundle, request);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pick_recent, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews();
    }



    private void findViews() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initRecyclerView();
        // Runs after initRecyclerView because submitRecent writes straight into the adapter field.
        observeRecent();
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Unlike the multi-pick page, this adapter takes no pickService content. Instead it gets a
        // listener that decides what a tap does.
        adapter = new SessionSelectAdapter(contactViewModel, getClearEvent(), getLimitPickTypes(), getActionEvent(), getString(R.string.pick_biz_recent_title),
                new SessionSelectAdapter.OnSessionClickListener() {
                    @Override
                    public void onFriendClick(FriendContact friend) {
                        pickService.onForwardMessageTarget(friend);
                    }

                    @Override
                    public void onTeamClick(TeamInfo team) {
                        pickService.onForwardRecent(team);
                    }
                });
        recyclerView.setAdapter(adapter);
        // A zero title resource skips title bar setup entirely, rather than setting an empty
        // title.
        int res = getBizTitleRes();
        if (res != 0) {
            TitleOptions options = new TitleOptions();
            options.title = getString(res);
            initTitleBarFromId(R.id.tool_bar, options);
        }
    }

    private void submitRecent(List result) {
        adapter.assignList(result);
    }

    private void observeRecent() {
        // The count of sessions loaded is fixed at 10, and the stream is tied to this fragment's
        // lifecycle.
        sessionService.loadSessions(10).observe(this, this::submitRecent);
    }

    @Override
    protected void onClearEvent() {
        sendPickAction(ActionRequest.ActionType.PickSearch);
    }
}
