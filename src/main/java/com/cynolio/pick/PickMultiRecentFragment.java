/*
 * Shows recent sessions for a pick flow with a pick limit and a multi-pick search page. Once the
 * view exists, onActivityCreated builds the SessionAdapter and the title bar, then observes the
 * ten latest sessions from sessionService. Each emission is passed to adapter.assignList. The
 * clear event asks for the PickMultiSearch page.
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
import com.cynolio.adapter.SessionAdapter;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.service.model.ActionRequest;
import com.cynolio.pick.base.PickLimitBaseFragment;

import java.util.List;

public class PickMultiRecentFragment extends PickLimitBaseFragment {

    public RecyclerView recyclerView;
    private SessionAdapter adapter;

    public static PickMultiRecentFragment newInstance(ActionRequest request) {
        PickMultiRecentFragment fragment = new PickMultiRecentFragment();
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
        // Observing starts after initRecyclerView because submitRecent writes straight into the
        // adapter field.
        observeRecent();
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets the shared contact view model, the limit pick types, the action event,
        // the recent-title string and the content held by pickService.
        adapter = new SessionAdapter(this, contactViewModel, getClearEvent(), getLimitPickTypes(),
                getActionEvent(), getString(R.string.pick_biz_recent_title), pickService.getContent());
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
        sendPickAction(ActionRequest.ActionType.PickMultiSearch);
    }
}
