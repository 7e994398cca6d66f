package com.cynolio.friends;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.cynolio.R;
import com.cynolio.activity.AddFriendActivity;
import com.cynolio.activity.GlobalSearchActivity;
import com.cynolio.activity.MyQrActivity;
import com.cynolio.activity.SchemaParserActivity;
import com.cynolio.adapter.SessionListAdapter;
import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.base.util.DensityUtils;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.adpter.EmptyItemListener;
import com.cynolio.common.dialog.ActionSheetDialog;
import com.cynolio.common.inputfilter.NotificationNavigator;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.team.base.SessionFragment;
import com.cynolio.msg.P2PMessageActivity;
import com.cynolio.msg.TeamMessageActivity;
import com.cynolio.qrcode.android.QrCodeActivity;
import com.cynolio.qrcode.config.QrCodeConfig;
import com.cynolio.service.entity.RecentContact;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.entity.msg.SessionType;
import com.cynolio.service.model.ActionRequest;
import com.cynolio.service.picker.PickerIntents;
import com.cynolio.service.response.Result;
import com.cynolio.service.util.EntityFlags;
import com.cynolio.widget.popup.ActionPopup;
import com.cynolio.widget.popup.ActionPopupFactory;
import com.cynolio.widget.popup.ActionPopupItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 消息列表界面，包含最近联系人列表
 */
public class MessageListFragment extends SessionFragment implements View.OnClickListener {

    public static MessageListFragment observeLoginState() {
         return new MessageListFragment();
     }

    //界面元素
    //服务器实时更新通知栏
    private View netItem, notificationItem;
    private View closeIcon, searchItem;

    //最近联系人列表
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TextView emptyView;

    private AppBarLayout appBar;

    //更多操作菜单
    private ActionPopup popupMenu;
    private TextView rightAction;

    //最近联系人列表
    private SessionListAdapter adapter;
    //会话列表
    private List<RecentContact> sessions;

    private CoordinatorLayout coordinatorLayout;
    private boolean loaded = false;

    //创建群聊邀请的好友数量
    private static final int MAX_INVITE_COUNT = 20;

    private static final int REQUEST_PICK_MEMBERS = 1;

    private static final int REQUEST_QR_CODE = 18;

    private static final int REQUEST_SCAN_QR = 19;

    /**
     * Pinned sessions come first, then newer sort times. Sorting in place reorders the list the
     * adapter displays.
     */
    private static Comparator<RecentContact> SESSION_ORDER = (o1, o2) -> compareSessions(o1, o2);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_im_message, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The order matters: the views must be found before listeners bind to them, and
        // initSessionList must create the list and adapter before onSessionTypeChanged can deliver
        // data into them.
        super.onActivityCreated(savedInstanceState);

        findViews();
        bindListeners();
        initTitleBar();
        initSessionList();
        onSessionTypeChanged();
        initObservers();

    }

    private void scrollAppBarLater() {
        final int offset = DensityUtils.dp2px(54);
        runDelayed(() -> scrollAppBar(offset), 50);
    }

    private void scrollAppBar(int offset) {
        final int height = DensityUtils.getScreenHeight(getActivity());
        recyclerView.setMinimumHeight(height);
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
        CoordinatorLayout.Behavior behavior = lp != null ? lp.getBehavior() : null;
        if (behavior != null) {
            behavior.onNestedPreScroll(coordinatorLayout, appBar, recyclerView,
                    0, offset, new int[]{0, 0}, 0);
        }

    }

    private void initTitleBar() {
        TitleOptions options = new TitleOptions();
        options.title = getString(R.string.tab_msg_title);
        options.hideUpIndicator = true;
        options.leftText = "";
        options.showLeftAction = false;
        options.rightIconRes = R.drawable.add_friend_icon;
        initTitleBarFromId(R.id.tool_bar, options);
    }

    @Override
    protected void onTitleRightClicked() {
        super.onTitleRightClicked();
        if (popupMenu == null) {
            popupMenu = ActionPopupFactory.create(getActivity(),
                    (actionItem) -> onPopupItemClick(actionItem));
        }
        popupMenu.show(rightAction);
    }

    private void onPopupItemClick(ActionPopupItem item) {
        switch (item.getType()) {
            case ActionPopupFactory.TYPE_START_TEAM:
                pickMembersForTeam();
                break;
            case ActionPopupFactory.TYPE_ADD_FRIEND:
                AddFriendActivity.start(getContext());
                break;
            case ActionPopupFactory.TYPE_SCAN:
                requestCameraPermission();
                break;
            case ActionPopupFactory.TYPE_MY_QR:
                MyQrActivity.start(getActivity());
                break;
        }
    }

    private void pickMembersForTeam() {
        // The same constant is the picker's selection limit and the number shown in the tip, so
        // the two always match.
        final String tips = getString(R.string.every_time_invite_limit_desc, MAX_INVITE_COUNT);
        Intent intent =  PickerIntents.newPickIntent(getContext(),
                R.string.pick_biz_start_team_talk, REQUEST_PICK_MEMBERS, MAX_INVITE_COUNT, tips);
        startActivityForResult(intent, REQUEST_PICK_MEMBERS);
    }

    private void requestCameraPermission() {
        requestPermission(20, Manifest.permission.CAMERA).observe(this,
                (permission) -> onCameraPermissionResult(permission));
    }

    private void onCameraPermissionResult(Boolean granted) {
        // A null permission result counts as denied and shows the camera-permission toast.
        if (granted != null && granted) {
            startQrScan();
        } else {
            ToastUtils.show(getActivity(), getString(R.string.please_open_camera_permission));
        }
    }

    private void startQrScan() {
        Intent intent = new Intent(getActivity(), QrCodeActivity.class);
        QrCodeConfig config = new QrCodeConfig();
        config.setOptionEnabled(false);
        // The scanner reads its config under "zxingConfig". It returns the scanned text under
        // "codedContent", which onActivityResult reads back.
        intent.putExtra("zxingConfig", config);
        startActivityForResult(intent, REQUEST_QR_CODE);
    }

    private void findViews() {
        appBar = (AppBarLayout) findViewById2(R.id.app_bar);
        coordinatorLayout = (CoordinatorLayout) findViewById2(R.id.coordinator_layout);
        recyclerView = (RecyclerView) findViewById2(R.id.recycler_view);
        emptyView = (TextView) findViewById2(R.id.emptyBg);

        searchItem = findViewById2(R.id.search_item);
        netItem = findViewById2(R.id.net_item);
        notificationItem = findViewById2(R.id.notification_item);
        closeIcon = findViewById2(R.id.close_icon);

        rightAction = (TextView) findViewById2(R.id.right_action);
    }

    private void bindListeners() {
        searchItem.setOnClickListener(this);
        notificationItem.setOnClickListener(this);
        closeIcon.setOnClickListener(this);

        findViewById2(R.id.friend_search).setOnClickListener((view) -> onFriendSearchClick(view));

    }

    private void onFriendSearchClick(View view) {
        GlobalSearchActivity.start(getContext());
    }

    /**
     * 初始化联系人列表
     */
    private void initSessionList() {
        sessions = new ArrayList<>();
        adapter = new SessionListAdapter(this, sessions, new EmptyItemListener() {

            @Override
            public boolean onItemLongClick(View view, int position, Object data) {
                return handleLongClick(view, position, (RecentContact) data);
            }

            @Override
            public void onItemClick(View view, int position, Object data) {
                handleClick(view, position, (RecentContact) data);
            }

            private void handleClick(View view, int position, RecentContact item) {
                // A null item is ignored. Session types without a case in the switch open nothing.
                if (item == null) return;
                switch (SessionType.find(item.getSessionType())) {
                    case SC:
                        P2PMessageActivity.start(getActivity(),
                                item.getSessionId(), SessionType.SC, null);
                        break;
                    case C:
                        P2PMessageActivity.start(getActivity(),
                                item.getSessionId(), null);
                        break;
                    case T:
                        TeamMessageActivity.start(getActivity(),
                                item.getSessionId(), null);
                        break;

                }
            }

            private boolean handleLongClick(View view, int position, RecentContact item) {
                dispatchSession(item);
                return true;
            }
        });
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
    }


    /**
     * 会话列表处理
     */
    private void dispatchSession(RecentContact session) {
        final ActionSheetDialog dialog = new ActionSheetDialog(getActivity());
        // Only one of pin and unpin is offered, chosen from the session's current flag. The item
        // ids 7, 8 and 2 must match the switch in handleItemClick.
        if (EntityFlags.isFlag1(session)) {
            //取消置顶
            dialog.addItem(7,
                    getString(R.string.cancel_top_chat));
        } else {
            //置顶
            dialog.addItem(8,
                    getString(R.string.top_chat));
        }
        //删除会话
        dialog.addItem(2,
                getString(R.string.delete_chat));
        dialog.setItemClickListener(new EmptyItemListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                handleItemClick(view, position, (ActionSheetDialog.ActionSheetItem) data);
            }

            private void handleItemClick(View view, int position, ActionSheetDialog.ActionSheetItem item) {
                // The sheet is dismissed first, so it closes even for an id the switch does not
                // handle.
                dialog.dismiss();
                switch (item.type) {
                    case 8:
                        pinSession(session);
                        break;
                    case 7:
                        unpinSession(session);
                        break;
                    case 2:
                        deleteSession(session);
                        break;
                }
            }
        });
        dialog.show();
    }

    private void unpinSession(RecentContact session) {
        EntityFlags.clearFlag1(session);
        repositories.saveSession(session);
    }

    private void pinSession(RecentContact session) {
        EntityFlags.markFlag1(session);
        repositories.saveSession(session);
    }

    private void deleteSession(RecentContact session) {
        repositories.leaveSession(session.getSessionId(),
                SessionType.find(session.getSessionType()));
    }

    @Override
    protected void onSessionTypeChanged() {
        LiveData<List<RecentContact>> liveData = repositories.getSessions();
        // Without LiveData nothing loads and loaded stays false. onNotify and onSessionUpdated
        // then ignore every event, and the empty view never shows.
        if (liveData == null) return;

        LiveDataHelper.observeForeverOnce(liveData,
                (sessions) -> onSessionsLoaded(sessions));
    }

    private void onSessionsLoaded(List<RecentContact> sessions) {
        // The list is refilled in place rather than replaced, because the instance passed to the
        // adapter in initSessionList is the one that gets sorted, counted and displayed.
        this.sessions.clear();
        this.sessions.addAll(sessions);
        loaded = true;
        setLoadingVisible(true);
    }

    @Override
    protected void setNetBarVisible(boolean visible) {
        appBar.invalidate();
        netItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    @Override
    protected void onNotify(Long sessionId, final String sessionType) {
        // Events that arrive before the first load are dropped, because onSessionsLoaded replaces
        // the whole list anyway.
        if (sessionId == null || !loaded) {
            return;
        }
        for (Iterator<RecentContact> iterator = sessions.iterator();
             iterator.hasNext(); ) {
            RecentContact sessionBean = iterator.next();
            if (sessionBean.getSessionId() == sessionId) {
                iterator.remove();
                if (sessionBean.getSessionType().equals(sessionType)) {
                    break;
                }
            }
        }
        setLoadingVisible(true);
    }

    @Override
    protected void onSessionUpdated(RecentContact message) {
        // Updates that arrive before the first load, or that have an empty message type, are
        // ignored.
        if (message != null && loaded) {
            //更新会话时，首先移除已存在的会话
            if (!TextUtils.isEmpty(message.getMsgType())) {
                for (RecentContact sessionBean : sessions) {
                    if (sessionBean.getSessionId() == message.getSessionId()
                            && sessionBean.getSessionType().equals(message.getSessionType())) {
                        sessions.remove(sessionBean);
                        // Breaking right after the removal stops the for-each loop before it
                        // advances over a changed list. Advancing would throw
                        // ConcurrentModificationException.
                        break;
                    }
                }
                // Appending at the end is enough, because setLoadingVisible sorts the list again
                // before redrawing.
                sessions.add(message);
                setLoadingVisible(true);
            }
        }
    }

    @Override
    protected void setLoadingVisible(boolean visible) {
        // The list is sorted before the adapter redraws, so rows appear in pinned-then-time order.
        // The flag only controls whether the badge is recomputed.
        onListChanged(sessions);
        reloadContent();
        if (visible) {
            updateUnreadBadge();
        }
    }

    private void updateUnreadBadge() {
        int unreadNumber = 0;
        boolean hasTransientUnread = false;
        // Muted sessions never add to the count. They only report that some unread exists.
        // Example: unmuted 3 and 2 plus muted 4 gives a count of 5 and a flag of true.
        for (RecentContact item : sessions) {
            if (!EntityFlags.isFlag4(item)) {
                unreadNumber += item.getUnreadCount();
            } else {
                hasTransientUnread |= item.getUnreadCount() > 0;
            }
        }
        updateChatState(unreadNumber, hasTransientUnread);
    }

    @Override
    protected void reloadContent() {
        adapter.notifyDataSetChanged();
        // The empty view appears only after a load has finished, so an empty list that is still
        // loading shows nothing.
        final boolean empty = sessions.isEmpty() && loaded;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    private void onListChanged(List<RecentContact> sessions) {
        // An empty list needs no sort and returns at once.
        if (sessions.size() == 0) {
            return;
        }
        Collections.sort(sessions, SESSION_ORDER);
    }

    private static int compareSessions(RecentContact s1, RecentContact s2) {
        long diff = EntityFlags.getFlag1(s1) - EntityFlags.getFlag1(s2);
        if (diff != 0) {
            //先比较置顶状态，值大的排前面
            return diff > 0 ? -1 : 1;
        } else {
            diff = s1.getSortTime() - s2.getSortTime();
            return diff == 0 ? 0 : (diff > 0 ? -1 : 1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_item:
                GlobalSearchActivity.start(getActivity());
                break;
            case R.id.notification_item:
                NotificationNavigator.openSettings(getActivity());
                break;
            case R.id.close_icon:
                hideNotification(System.currentTimeMillis());
                break;
        }
    }

    public void hideNotification(long timestamp) {
        notificationItem.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PICK_MEMBERS: {
                // A cancelled picker returns here and does not fall through to the QR handling.
                if (resultCode != Activity.RESULT_OK) return;
                ActionRequest action = PickerIntents.getBizAlt(data);

                if (action != null && action.getType() == ActionRequest.ActionType.StartTeamTalk) {
                    if (action instanceof ActionRequest.MultiUidAction) {
                        ActionRequest.MultiUidAction uidAction = (ActionRequest.MultiUidAction) action;
                        List<Long> accounts = uidAction.getIds();
                        // An empty selection counts as a failed creation.
                        if (accounts == null || accounts.size() == 0) {
                            showCreateTeamFailed();
                            return;
                        }
                        // Choosing exactly one friend opens a one-to-one chat instead of creating
                        // a group.
                        if (accounts.size() == 1) {
                            P2PMessageActivity.start(getContext(),
                                    accounts.get(0), null);
                            return;
                        }
                        //创建群
                        createTeam(accounts, uidAction.getNames());
                    } else if (action instanceof ActionRequest.PersonAction) {
                        final long account =  ((ActionRequest.PersonAction) action).getId();
                        TeamMessageActivity.start(getContext(), account, null);
                    }
                    return;
                }
                //其他结果继续按扫码结果处理
            }
            case REQUEST_QR_CODE: {
                if (resultCode != Activity.RESULT_OK) return;
                if (data != null) {
                    // The scanned text goes to SchemaParserActivity with REQUEST_SCAN_QR.
                    String content = data.getStringExtra("codedContent");
                    SchemaParserActivity.start(getActivity(), content, REQUEST_SCAN_QR);
                } else {
                    ToastUtils.show(getActivity(), getActivity().getString(R.string.scan_fail));
                }
                break;
            }
        }
    }

    /**
     * 创建群聊
     *
     * @param accounts 群聊成员
     */
    private void createTeam(final List<Long> accounts, Map<Long,String> members) {
        userViewModel.promptTeamName(getActivity()).observe(this,
                (pair) -> onTeamNameEntered(accounts, pair));
    }

    private void onTeamNameEntered(List accounts, String pair) {
        // An empty name, for example from cancelling the name prompt, aborts creation without a
        // message.
        if (TextUtils.isEmpty(pair)) {
            return;
        }
        createTeamWithName(accounts, pair);
    }

    private void createTeamWithName(List<Long> accounts, String teamName) {
        userViewModel.createTeam(accounts, teamName, null).observe(this,
                (result) -> onCreateTeamResult(result));
    }

    private void onCreateTeamResult(Result result) {
        // Success also requires non-null data, because the data is cast to TeamInfo to open the
        // new group.
        if (!result.isSuccess() || result.getData() == null) {
            showCreateTeamFailed();
        } else {
            ToastUtils.showText(getActivity(), getString(R.string.create_team_success));
            TeamInfo teamInfo = (TeamInfo) result.getData();
            TeamMessageActivity.start(getActivity(), teamInfo.getTid(), null);
        }
    }

    private void showCreateTeamFailed() {
        ToastUtils.showText(getActivity(), getString(R.string.create_team_failed));
    }
}
