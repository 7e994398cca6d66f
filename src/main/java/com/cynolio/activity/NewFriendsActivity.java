/*
 * Shows incoming friend requests grouped under date headers, and lets the user open them, accept
 * them or clear them all. onCreate binds the views, sets up the title bar, builds the adapter over
 * the shared items list and then observes the inherited friend list. Each emission goes through
 * renderFriends, which rebuilds items with header rows inserted and notifies the adapter. Rows
 * whose type is 0 get a FriendViewHolder and every other row gets a DateHeaderViewHolder.
 * Accepting a request calls addFriendDirect and, on success, marks the record as added and saves
 * it through the repository.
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
import com.cynolio.activity.vm.FriendActivityVM;
import com.cynolio.common.adpter.BaseRecyclerAdapter;
import com.cynolio.common.adpter.BaseViewHolder;
import com.cynolio.common.adpter.OnItemClickListener;
import com.cynolio.common.adpter.ViewHolderFactory;
import com.cynolio.common.dialog.DialogUtils;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.service.entity.AddFriendInfo;
import com.cynolio.service.entity.FriendSource;
import com.cynolio.service.entity.MergedContact;
import com.cynolio.service.entity.UserInfo;
import com.cynolio.service.viewmodel.FriendViewModel;
import com.cynolio.widget.CharacterImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NewFriendsActivity extends FriendActivityVM {

    /**
     * Request code used to open the apply detail screen; when a result comes back with this code,
     * onActivityResult subscribes to the friend list again.
     */
    public static final int REQUEST_CODE_APPLY = 16;

    public RecyclerView recyclerView;

    public View emptyView;

    private BaseRecyclerAdapter adapter;
    /**
     * The adapter holds this same list by reference, so it is cleared and refilled in place and
     * then followed by notifyDataSetChanged rather than replaced. It mixes header rows with
     * request rows.
     */
    private List<MergedContact> items;

    /**
     * Starts this screen with an explicit intent that carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, NewFriendsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_new_friends);
        // The order matters: initViews must bind recyclerView before setupRecycler uses it, and
        // setupRecycler must create items and adapter before observeFriends, whose callback
        // dereferences both.
        initViews();
        setupTitleBar();
        setupRecycler();
        observeFriends();
    }

    private void initViews() {
        this.recyclerView = findViewById(R.id.recycler_view);
        this.emptyView = findViewById(R.id.empty);
    }

    private void observeFriends() {
        // The observer is bound to this activity's lifecycle, and every emission rebuilds the
        // whole list from scratch.
        this.getFriendList()
                .observe(
                        this,
                        list -> renderFriends(list)
                );

    }


    /**
     * A null or empty list shows the empty view, hides the subtitle and clears the rows already in
     * items.
     */
    private void renderFriends(List list) {
        if (list == null || list.size() == 0) {
            this.emptyView.setVisibility(View.VISIBLE);
            this.getSubtitleView().setVisibility(View.GONE);
            this.items.clear();
            this.adapter.notifyDataSetChanged();
        } else {
            this.emptyView.setVisibility(View.GONE);
            this.getSubtitleView().setVisibility(View.VISIBLE);

            // Each flag lets its group header be inserted at most once, just before the first row
            // met in that group. Rows are never re-sorted, so the header order follows the order
            // of the incoming list.
            boolean todayWrapped = false;
            boolean yesterdayWrapped = false;
            boolean earlyWrapped = false;

            this.items.clear();

            // Truncates the current local time to midnight. At 15:30 today, d0 becomes
            // 00:00:00.000 today and d1 becomes exactly 86,400,000 ms earlier, which is
            // yesterday's midnight.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            //今天零点
            Date d0 = calendar.getTime();
            //昨天零点
            Date d1 = new Date(d0.getTime() - 24 * 3600 * 1000);

            Date d2;

            // Every element must be a MergedContact with a non-null addFriendInfo, because it is
            // cast and then read without checks.
            for (Object o : list) {
                MergedContact mc = (MergedContact) o;

                d2 = new Date(mc.addFriendInfo.getUpdateTime());

                // 每个日期分组前插入一个分组标题项
                if (d2.after(d0)) {
                    if (!todayWrapped) {
                        this.items.add(new MergedContact(1));
                        todayWrapped = true;
                    }
                } else if (d2.after(d1)) {
                    if (!yesterdayWrapped) {
                        this.items.add(new MergedContact(2));
                        yesterdayWrapped = true;
                    }
                } else if (!earlyWrapped) {
                    this.items.add(new MergedContact(3));
                    earlyWrapped = true;
                }

                this.items.add(mc);
            }

            this.adapter.notifyDataSetChanged();
        }
    }

    private void setupRecycler() {
        this.items = new ArrayList<>();

        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // A row with friendInfo opens the business card for its user's uid. A request with an
        // unread count of 2 (marked added) opens the card for its friendId. Any other row opens
        // the apply detail screen for a result. A long click returns false, so it is not consumed.
        this.adapter = new BaseRecyclerAdapter(items, new OnItemClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position, Object data) {
                return handleItemLongClick(view, position, (MergedContact) data);
            }

            @Override
            public void onItemClick(View view, int position, Object data) {
                handleItemClick(view, position, (MergedContact) data);
            }

            public void handleItemClick(View view, int position, MergedContact data) {
                if (data.friendInfo != null) {
                    BusinessCardActivity.start(NewFriendsActivity.this, data.userInfo.getUid());
                } else if (data.addFriendInfo.getUnreadCount() == 2 /*已添加*/) {
                    BusinessCardActivity.start(NewFriendsActivity.this, data.addFriendInfo.getFriendId());
                } else {
                    FriendApplyDetailActivity.start(NewFriendsActivity.this, data, REQUEST_CODE_APPLY);
                }
            }

            public boolean handleItemLongClick(View view, int position, MergedContact data) {
                return false;
            }
        });

        // All header types (1, 2 and 3) share view type 1 and one holder class, which reads
        // data.type again to choose its label. Request rows receive friendRepository so that
        // accepting can save the updated record.
        this.adapter.setFactory(new ViewHolderFactory<MergedContact>() {
            @Override
            public BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
                return viewType == 0 ?
                        new FriendViewHolder(parent, friendRepository) :
                        new DateHeaderViewHolder(parent);
            }

            @Override
            public int getItemType(MergedContact data, int position) {
                return data.type == 0 ? 0 : 1;
            }
        });

        this.recyclerView.setAdapter(this.adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The resultCode is not checked here; any return from the apply detail screen triggers a
        // refresh.
        if (requestCode == REQUEST_CODE_APPLY) {
            this.observeFriends();
        }
    }

    private void setupTitleBar() {

        TitleOptions options = new TitleOptions();
        options.title = this.getString(R.string.new_friends);
        // The right-hand title text is the clear action; onActionClick asks for confirmation
        // before anything is removed.
        options.rightText = this.getString(R.string.clear_empty);

        super.initTitle(R.id.tool_bar, options);
    }

    @Override
    protected void onBackClick() {
        this.finish();
    }

    @Override
    protected void onDestroy() {
        // The repository refresh is requested before the base class tears the activity down.
        this.releaseResources();
        super.onDestroy();
    }

    private void releaseResources() {
        friendRepository.refreshApplies();
    }

    @Override
    public void onActionClick() {
        // The confirm dialog reports its answer through LiveData, and only a non-null true goes on
        // to clear the list.
        DialogUtils.confirm(
                this,
                this.getString(R.string.tips),
                this.getString(R.string.sure_clear_all_msg))
                .observe(
                        this,
                        confirmed -> onClearConfirmed(confirmed)
                );
    }

    private void onClearConfirmed(Boolean confirmed) {
        if (confirmed != null && confirmed) {
            clearAllFriends();
        }
    }

    private void clearAllFriends() {
        // The local rows are emptied right away instead of waiting for the friend list observer to
        // emit an empty list.
        friendRepository.clearApplies();
        items.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Header row: type 1 shows "today", type 2 shows "yesterday" and any other type shows the
     * "three days ago" label. It reports itself as not clickable.
     */
    public class DateHeaderViewHolder extends BaseViewHolder {
        private TextView dateText;

        @Override
        protected void onBind(Object data) {
            bindLabel((MergedContact) data);
        }

        public DateHeaderViewHolder(ViewGroup parent) {
            this(parent, R.layout.item_new_friend_header);
        }

        public DateHeaderViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void initViews() {
            this.dateText = this.itemView.findViewById(R.id.textView);
        }

        protected void bindLabel(MergedContact data) {
            if (data.type == 1) {
                this.dateText.setText("今天");
            } else if (data.type == 2) {
                this.dateText.setText("昨天");
            } else {
                this.dateText.setText("三天前");
            }
        }

        @Override
        public boolean isClickable() {
            return false;
        }
    }

    /**
     * One request row. It shows the avatar, nickname and verification message, then either a
     * status label or an accept button.
     */
    public class FriendViewHolder extends BaseViewHolder {

        public CharacterImageView avatarView;
        public TextView nameText;
        public TextView remarkText;
        public TextView statusText;
        public View acceptButton;

        private FriendViewModel repository;

        @Override
        protected void onBind(Object data) {
            bind((MergedContact) data);
        }

        public FriendViewHolder(ViewGroup parent, FriendViewModel repository) {
            super(parent, R.layout.item_new_friend);
            this.repository = repository;
        }

        @Override
        public void initViews() {
            this.avatarView = (CharacterImageView) this.findView(R.id.avatar);
            this.nameText = (TextView) this.findView(R.id.l1);
            this.remarkText = (TextView) this.findView(R.id.l2);
            this.statusText = (TextView) this.findView(R.id.added);
            this.acceptButton = this.findView(R.id.accept);
        }

        protected void bind(MergedContact data) {

            UserInfo user = data.userInfo;

            // When userInfo is null, the name falls back to an empty string and no icon is passed
            // to the avatar.
            String name = user != null ? user.getNick() : "";
            this.avatarView.setAvatar(name, user != null ? user.getIcon() : null);
            this.nameText.setText(name);

            this.remarkText.setText("好友验证：" + data.addFriendInfo.getMessage());

            // Both views are hidden first because holders are recycled; without this, a reused row
            // could keep the previous row's accept button or status label visible.
            this.statusText.setVisibility(View.GONE);
            this.acceptButton.setVisibility(View.GONE);

            // Expiry is checked before the added state, so an expired request shows the expired
            // label even when its unread count is 2.
            if (data.addFriendInfo.getExpireTime() < System.currentTimeMillis()) {
                this.statusText.setVisibility(View.VISIBLE);
                this.statusText.setText("已过期");
            } else if (data.addFriendInfo.getUnreadCount() == 2 /*已添加*/) {
                this.statusText.setVisibility(View.VISIBLE);
                this.statusText.setText("已添加");
            } else {
                this.acceptButton.setVisibility(View.VISIBLE);

                final FriendViewHolder holder = this;

                // The listener captures the data from this bind, and the next bind replaces it.
                acceptButton.setOnClickListener(
                        v -> holder.onAcceptClicked(data, v)
                );
            }
        }

        private void onAcceptClicked(MergedContact data, View view) {
            accept(data);
        }

        public void accept(MergedContact data) {
            final FriendViewHolder holder = this;

            // The requester's friendId becomes the uid to add; the remark passed is empty and the
            // source is PHONE_NUMBER.
            long uid = data.addFriendInfo.getFriendId();

            // The result is observed on the activity's lifecycle, not the holder's, and is
            // delivered back to this holder.
            NewFriendsActivity.this.addFriendDirect(uid, "", FriendSource.PHONE_NUMBER)
                    .observe(
                            NewFriendsActivity.this,
                            success -> holder.onAcceptResult(data, success)
                    );
        }


        /**
         * Only a non-null true counts as success. Setting the unread count to 2 is the added
         * marker that bind and the click handler read. The full notify rebinds this row, so it
         * then shows the added text from the updated record.
         */
        private void onAcceptResult(MergedContact data, Boolean success) {
            if (success != null && success) {

                AddFriendInfo addFriendInfo = data.addFriendInfo;
                addFriendInfo.setUnreadCount(2);
                this.repository.saveApply(addFriendInfo);

                this.acceptButton.setVisibility(View.GONE);
                this.statusText.setVisibility(View.VISIBLE);

                adapter.notifyDataSetChanged();
            }
        }
    }
}
