/*
 * Shows pending team join requests in a list grouped under date headers, and lets the user accept
 * a request in place or open its detail. onCreate builds the views, the title and the recycler
 * adapter before it observes sessionVM's pending requests, so applyList and adapter exist before
 * the first update arrives. Each update rebuilds applyList with header rows (type 1, 2 or 3)
 * placed between request rows (type 0), and the view-holder factory picks a holder by that type.
 * Accepting calls addTeamMembers and, on success, marks the request agreed and saves it. Leaving
 * the screen clears the cache and syncs contacts through sessionVM.
 */
package com.cynolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynolio.R;
import com.cynolio.activity.vm.TeamActivityVM;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.adpter.BaseRecyclerAdapter;
import com.cynolio.common.adpter.BaseViewHolder;
import com.cynolio.common.adpter.OnItemClickListener;
import com.cynolio.common.adpter.ViewHolderFactory;
import com.cynolio.common.dialog.DialogUtils;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.service.entity.TeamApply;
import com.cynolio.service.entity.UserInfo;
import com.cynolio.service.response.Result;
import com.cynolio.service.viewmodel.ContactViewModel;
import com.cynolio.widget.CharacterImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * sessionVM is not declared in this class, so the one used throughout is inherited through
 * TeamActivityVM.
 */
public class TeamApplyActivity extends TeamActivityVM {

    public RecyclerView recyclerView;
    public View emptyView;
    private BaseRecyclerAdapter adapter;
    /**
     * Backing list shared with the adapter. It is created once in setupRecycler and afterwards
     * only cleared and refilled, so the adapter keeps the same instance. It holds header rows and
     * request rows mixed together.
     */
    private List<TeamApply> applyList;

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, TeamApplyActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_apply);
        initViews();
        setupTitleBar();
        // Must run before observeApplies, because updateList writes into applyList and notifies
        // adapter, and both are created here.
        setupRecycler();
        observeApplies();
    }

    private void initViews() {
        this.recyclerView = findViewById(R.id.recycler_view);
        this.emptyView = findViewById(R.id.empty);
    }

    private void observeApplies() {
        sessionVM.getPendingRequests().observe(this, this::updateList);
    }

    private void updateList(List<TeamApply> newApplies) {
        // Null or empty input only swaps visibility to the empty view; applyList is left as it
        // was.
        if (newApplies == null || newApplies.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            this.applyList.clear();
            boolean todayHeaderAdded = false;
            boolean yesterdayHeaderAdded = false;
            boolean historyDateHeaderAdded = false;
            // Midnight at the start of the current day in the default time zone; yesterday is
            // taken as exactly 24 hours before that instant.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Date today = calendar.getTime();
            Date yesterday = new Date(today.getTime() - 24 * 3600 * 1000);

            // Insert a date header (1 = today, 2 = yesterday, 3 = older) before the first item of each group
            for (TeamApply entity : newApplies) {
                // after() is strict, so a request stamped exactly at midnight falls into the
                // yesterday group. For example, requests at today 09:00, yesterday 20:00 and three
                // days ago give six rows: header 1, first, header 2, second, header 3, third.
                // Input order is kept and each header is added at most once, so the groups stay
                // together only when newApplies arrives ordered newest first.
                Date receiveTime = new Date(entity.getTime());
                if (receiveTime.after(today)) {
                    if (!todayHeaderAdded) {
                        applyList.add(new TeamApply(1));
                        todayHeaderAdded = true;
                    }
                } else if (receiveTime.after(yesterday)) {
                    if (!yesterdayHeaderAdded) {
                        applyList.add(new TeamApply(2));
                        yesterdayHeaderAdded = true;
                    }
                } else {
                    if (!historyDateHeaderAdded) {
                        applyList.add(new TeamApply(3));
                        historyDateHeaderAdded = true;
                    }
                }
                applyList.add(entity);
            }
            // A full refresh, because header rows shift the positions of every request row.
            adapter.notifyDataSetChanged();
        }
    }

    private void setupRecycler() {
        applyList = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A tap opens the detail screen with the row's model; long presses return false and are
        // not consumed.
        adapter = new BaseRecyclerAdapter<>(applyList, new OnItemClickListener<TeamApply>() {
            @Override
            public void onItemClick(View itemView, int position, TeamApply model) {
                TeamApplyDetailActivity.start(TeamApplyActivity.this, model);
            }

            @Override
            public boolean onItemLongClick(View itemView, int position, TeamApply model) {
                return false;
            }
        });
        adapter.setFactory(new ViewHolderFactory<TeamApply>() {
            @Override
            public BaseViewHolder onCreateHolder(ViewGroup parent, int itemType) {
                if (itemType == 0) {
                    return new ApplyHolder(parent, sessionVM);
                }
                return new DateHeaderHolder(parent);
            }

            @Override
            public int getItemType(TeamApply data, int position) {
                // Any non-zero type, meaning a header, maps to view type 1, so onCreateHolder
                // needs only two branches.
                return data.type == 0 ? 0 : 1;
            }
        });
        this.recyclerView.setAdapter(adapter);
    }

    private void setupTitleBar() {
        TitleOptions options = new TitleOptions();
        options.title = getString(R.string.apply_info);
        // The right-hand title text is the clear label; onActionClick below handles the clear
        // flow.
        options.rightText = getString(R.string.clear_empty);
        initTitle(R.id.tool_bar, options);
    }

    @Override
    protected void onBackClick() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy: first clears the sessionVM cache, then syncs contacts.
        stopApplyWatch();
        stopTeamWatch();
        super.onDestroy();
    }

    private void stopApplyWatch(){
        sessionVM.clearCache();
    }

    private void stopTeamWatch(){
        sessionVM.syncContacts();
    }

    @Override
    public void onActionClick() {
        // Asks for confirmation; the dialog's LiveData answer is delivered to onClearConfirmed
        // while this activity is alive.
        DialogUtils.confirm(this,
                getString(R.string.tips),
                getString(R.string.sure_clear_all_msg)).observe(this, this::onClearConfirmed);
    }

    private void onClearConfirmed(Boolean confirm) {
        // A null answer or false (cancel) leaves everything untouched.
        if (confirm != null && confirm) {
            clearApplies();
        }
    }

    private void clearApplies() {
        // Clears the stored history through sessionVM and empties the local list at once, without
        // waiting for a new emission from getPendingRequests.
        sessionVM.clearHistory();
        applyList.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Row for one request. repository is the activity's sessionVM, passed in by the factory.
     */
    public class ApplyHolder extends BaseViewHolder {

        public CharacterImageView avatarView;
        public TextView nameView;
        public TextView accountView;
        public TextView reasonView;
        public TextView statusView;
        public View acceptView;
        private ContactViewModel repository;

        @Override
        protected void onBind(Object data) {
            bindApply((TeamApply) data);
        }

        public ApplyHolder(ViewGroup parent, ContactViewModel repository) {
            super(parent, R.layout.item_team_apply);
            this.repository = repository;
        }

        @Override
        public void initViews() {
            avatarView = (CharacterImageView) findView(R.id.avatar);
            nameView = (TextView) findView(R.id.l1);
            accountView = (TextView) findView(R.id.l11);
            reasonView = (TextView) findView(R.id.l2);
            statusView = (TextView) findView(R.id.added);
            acceptView = findView(R.id.accept);
        }

        protected void bindApply(TeamApply apply) {
            // Unread requests (getUnread() == 1) get the highlighted background, and all others
            // get the normal selector.
            itemView.setBackgroundResource(apply.getUnread()==1 ? R.drawable.new_friend_unread :
                    R.drawable.global_item_white_selector);
            // Missing applier info falls back to an empty name and a null icon.
            UserInfo in = apply.getApplierUserInfo();
            String title = in != null ? in.getNick() : "";
            String icon = in != null ? in.getIcon() : null;
            avatarView.setAvatar(title, icon);
            nameView.setText(title);
            accountView.setText(TeamApplyActivity.this.getString(R.string.join_apply_team, apply.getName()));
            reasonView.setText(apply.getMsg());
            // Agree values 2 and 1 show a fixed status text and hide the accept button; any other
            // value shows the button. Holders are recycled, so every branch sets the visibility of
            // both views.
            if (apply.getAgree() == 2) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setText("已失效");
                acceptView.setVisibility(View.GONE);
            } else if (apply.getAgree() == 1) {
                statusView.setText(TeamApplyActivity.this.getString(R.string.already_agree));
                statusView.setVisibility(View.VISIBLE);
                acceptView.setVisibility(View.GONE);
            } else {
                statusView.setVisibility(View.GONE);
                acceptView.setVisibility(View.VISIBLE);
                // The listener captures this bind's apply and is replaced on each bind, so a
                // recycled row never accepts a stale request.
                acceptView.setOnClickListener(v -> onAcceptClick(apply,v));
            }
        }

        private void onAcceptClick(TeamApply apply, View v) {
            acceptApply(apply);
        }

        public void acceptApply(TeamApply apply) {
            ArrayList<Long> ids = new ArrayList<>(1);
            UserInfo applier = apply.getApplierUserInfo();
            // Without applier info there is no uid to add, so the tap does nothing.
            if (applier == null) {
                return;
            }
            ids.add(applier.getUid());
            // Adds the single applier uid to the request's team. The result is observed on the
            // activity's lifecycle, not the holder's.
            repository.addTeamMembers(apply.getTid(), ids)
                    .observe(TeamApplyActivity.this, (result) -> onAcceptResult(apply, result));
        }

        private void onAcceptResult(TeamApply apply,Result result){
            if(result.isSuccess()) {
                // On success the in-memory item is marked agreed (1) and saved with saveFriend.
                // The full refresh then rebinds the row, so it shows the agreed status instead of
                // the button.
                apply.setAgree(1);
                repository.saveFriend(apply);
                adapter.notifyDataSetChanged();
            }else{
                ToastUtils.show(TeamApplyActivity.this,TeamApplyActivity.this.getString(R.string.team_apply_members_failed));
            }
        }
    }

    /**
     * Header row that shows one of three date labels, picked by the header type set in updateList.
     */
    public class DateHeaderHolder extends BaseViewHolder {

        private TextView dateView;

        @Override
        protected void onBind(Object data) {
            bindDate((TeamApply) data);
        }

        public DateHeaderHolder(ViewGroup parent) {
            this(parent,R.layout.item_new_friend_header);
        }

        public DateHeaderHolder(ViewGroup parent,int resId) {
            super(parent,resId);
        }

        @Override
        public void initViews() {
            dateView = itemView.findViewById(R.id.textView);
        }

        protected void bindDate(TeamApply data) {
            // Types 1 and 2, and any other value, select one of three fixed literal labels, which
            // match the header values updateList inserts.
            if (data.type == 1) {
                dateView.setText("今天");
            } else if (data.type == 2) {
                dateView.setText("昨天");
            } else {
                dateView.setText("三天前");
            }
        }

        @Override
        public boolean isClickable() {
            return false;
        }
    }
}
