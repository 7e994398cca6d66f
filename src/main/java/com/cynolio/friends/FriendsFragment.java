/*
 * Runs the contacts screen. It wires the search box, the title bar's add popup and the
 * letter-indexed contact list, and routes each action to another screen. Loading of the three tab
 * types waits in pendingTabs until the fragment is resumed, and onResume flushes it. The friend
 * picker and the QR scanner report back through onActivityResult. One picked id opens a one-to-one
 * chat. Several picked ids prompt for a name and then create a team. Reading contacts is requested
 * on view creation, and the list is reloaded only when that permission is newly granted.
 */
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynolio.R;
import com.cynolio.activity.AddFriendActivity;
import com.cynolio.activity.GlobalSearchActivity;
import com.cynolio.activity.MyQrActivity;
import com.cynolio.activity.NewFriendsActivity;
import com.cynolio.activity.SchemaParserActivity;
import com.cynolio.activity.TeamsActivity;
import com.cynolio.adapter.StarredFriendsAdapter;
import com.cynolio.base.permission.PermissionManager;
import com.cynolio.base.util.DensityUtils;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.base.widget.LetterIndexView;
import com.cynolio.common.adpter.EmptyItemListener;
import com.cynolio.common.adpter.OnItemClickListener;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.team.base.BaseTeamDataFragment;
import com.cynolio.model.ContactList;
import com.cynolio.msg.P2PMessageActivity;
import com.cynolio.msg.TeamMessageActivity;
import com.cynolio.qrcode.android.QrCodeActivity;
import com.cynolio.qrcode.config.QrCodeConfig;
import com.cynolio.service.entity.FriendContact;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.model.ActionRequest;
import com.cynolio.service.model.BadgeCount;
import com.cynolio.service.picker.PickerIntents;
import com.cynolio.service.response.Result;
import com.cynolio.widget.popup.ActionPopup;
import com.cynolio.widget.popup.ActionPopupFactory;
import com.cynolio.widget.popup.ActionPopupItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FriendsFragment extends BaseTeamDataFragment {

    /**
     * Request codes that onActivityResult uses to tell the picker result from the scanner result;
     * RESULT_SCAN_QR is not checked here and is only handed to SchemaParserActivity as its request
     * code.
     */
    private static final int REQUEST_PICK_FRIENDS = 16;
    private static final int REQUEST_CONTACTS_PERMISSION = 17;
    private static final int REQUEST_SCAN_QR = 18;
    private static final int RESULT_SCAN_QR = 19;
    private static final int REQUEST_CAMERA_PERMISSION = 20;

    /**
     * Tab ids queued by loadTabWhenReady and dispatched by loadTab; onStateChanged also compares
     * incoming states with TAB_NEW_FRIENDS and TAB_TEAMS.
     */
    private static final int TAB_NEW_FRIENDS = 1;
    private static final int TAB_CONTACTS = 2;
    private static final int TAB_TEAMS = 3;

    /**
     * Computed once from screen density when the class loads; scrollToLetter passes it negated, so
     * the target row's top sits 10dp above the list's top edge.
     */
    private static final int LETTER_OFFSET = DensityUtils.dp2px(10f);

    public RecyclerView recyclerView;
    public LetterIndexView letterIndexView;
    public TextView hitLetterView;
    private StarredFriendsAdapter adapter;
    private ActionPopup actionPopup;

    private LinearLayoutManager layoutManager;

    /**
     * Letter last scrolled to during the current touch; it is reset on release so touching that
     * same letter later scrolls again.
     */
    private String currentLetter = "";

    private TextView rightActionView;

    /**
     * Tabs requested while the fragment is not resumed; the contains check keeps each tab at most
     * once, so repeated requests before onResume load it only once.
     */
    private final List<Integer> pendingTabs = new ArrayList<>();

    public static FriendsFragment newInstance() {
        return new FriendsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friends, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initListeners();
        initPermissionCheck();
    }

    /**
     * The grant state is read before the request, so the callback can tell a fresh grant (reload
     * needed) from one that already held when the data was first loaded.
     */
    private void initPermissionCheck() {
        final boolean granted = PermissionManager.getInstance().hasPermission(getContext(), Manifest.permission.READ_CONTACTS);
        requestPermission(REQUEST_CONTACTS_PERMISSION, Manifest.permission.READ_CONTACTS)
            .observe(this, result -> onPermissionResult(granted, result));
    }

    private void onPermissionResult(boolean preGranted, Boolean result) {
        if (result && !preGranted) {
            reloadData();
        }
    }

    /**
     * These views must be bound before initListeners and onActivityCreated, which use
     * recyclerView, letterIndexView, hitLetterView and rightActionView.
     */
    private void initViews() {
        recyclerView = (RecyclerView) findViewById2(R.id.recycler_view);
        letterIndexView = (LetterIndexView) findViewById2(R.id.liv_index);
        hitLetterView = (TextView) findViewById2(R.id.hit_letter);
        rightActionView = (TextView) findViewById2(R.id.right_action);
    }

    /**
     * Takes a View so it can serve as a click listener by method reference; onSearchClick passes
     * null.
     */
    private void openGlobalSearch(View v) {
        GlobalSearchActivity.start(getContext());
    }

    private void initListeners() {
        findViewById2(R.id.friend_search).setOnClickListener(this::openGlobalSearch);
    }

    /**
     * In both handled branches, anything other than RESULT_OK is ignored before the data is read.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_PICK_FRIENDS:
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }

                // Picker ids are routed by count: an empty or null list shows the failure toast;
                // one id such as [42] opens a chat with 42; three ids prompt for a team name and
                // then create the team.
                ActionRequest action = PickerIntents.getBizAlt(data);
                if (action != null && action.getType() == ActionRequest.ActionType.StartTeamTalk) {
                    if (action instanceof ActionRequest.MultiUidAction) {
                        ActionRequest.MultiUidAction multiAction = (ActionRequest.MultiUidAction) action;
                        List<Long> uids = multiAction.getIds();
                        if (uids == null || uids.size() == 0) {
                            showCreateTeamFailed();
                        } else if (uids.size() == 1) {
                            P2PMessageActivity.start(getContext(), uids.get(0), null);
                        } else {
                            Map<Long, String> userRemarks = multiAction.getNames();
                            createTeamFromPicked(uids, userRemarks);
                        }
                    } else if (action instanceof ActionRequest.PersonAction) {
                        ActionRequest.PersonAction singleAction = (ActionRequest.PersonAction) action;
                        long uid = singleAction.getId();
                        TeamMessageActivity.start(getContext(), uid, null);
                    }
                }
                // no team talk request: nothing else is done with the picker result
                break;
            // The scanner returns the decoded text under "codedContent", which is forwarded to
            // SchemaParserActivity; an OK result without an intent shows the scan failure warning
            // instead.
            case REQUEST_SCAN_QR:
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                if (data != null) {
                    String content = data.getStringExtra("codedContent");
                    SchemaParserActivity.start(getActivity(), content, RESULT_SCAN_QR);
                } else {
                    ToastUtils.showWarning(getActivity(), getActivity().getString(R.string.scan_fail));
                }
                break;
            default:
                break;
        }
    }

    /**
     * The name prompt answers asynchronously through LiveData observed with this fragment as
     * owner, so the callback stops once the fragment is destroyed.
     */
    private void createTeamFromPicked(List<Long> uids, Map<Long, String> userRemarks) {
        sessionService.promptTeamName(getActivity()).observe(this,
            teamName -> onTeamNameEntered(uids, teamName));
    }

    /**
     * A null or empty name (TextUtils.isEmpty covers both) cancels silently, with no toast and no
     * team created.
     */
    private void onTeamNameEntered(List uids, String teamName) {
        if (TextUtils.isEmpty(teamName)) {
            return;
        }

        createTeam(uids, teamName);
    }

    private void createTeam(List<Long> uids, String name) {
        sessionService.createTeam(uids, name, null).observe(this, this::onCreateTeamResult);
    }

    /**
     * A success flag with null data still counts as failure; otherwise the data is cast to
     * TeamInfo so its tid can open the new team's chat.
     */
    private void onCreateTeamResult(Result result) {
        if (!result.isSuccess() || result.getData() == null) {
            showCreateTeamFailed();
        } else {
            ToastUtils.showMessage(getActivity(), getString(R.string.create_team_success));
            TeamMessageActivity.start(getActivity(), ((TeamInfo) result.getData()).getTid(), null);
        }
    }

    private void showCreateTeamFailed() {
        ToastUtils.showMessage(getActivity(), getString(R.string.create_team_failed));
    }

    /**
     * The title bar and adapter are set up before the tab loads and observers, because later
     * callbacks such as onMemberEvent and onResultReady use the adapter. The fragment is not yet
     * resumed here, so all three tabs are queued and run in onResume.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitleBar();
        initRecyclerView();

        loadTabWhenReady(TAB_NEW_FRIENDS);
        loadTabWhenReady(TAB_CONTACTS);
        loadTabWhenReady(TAB_TEAMS);

        observeResult();
        observeEvents();
    }

    private void initTitleBar() {
        TitleOptions options = new TitleOptions();
        options.title = getString(R.string.tab_contact);
        options.hideUpIndicator = true;
        options.leftText = "";
        options.showLeftAction = false;
        options.rightIconRes = R.drawable.add_friend_icon;
        initTitleBarFromId(R.id.tool_bar, options);
    }

    /**
     * The popup is built on first click and reused afterwards, anchored to rightActionView each
     * time.
     */
    @Override
    protected void onTitleRightClicked() {
        if (actionPopup == null) {
            actionPopup = ActionPopupFactory.create(getActivity(), this::onPopupItemClick);
        }
        actionPopup.show(rightActionView);
    }

    private void onPopupItemClick(ActionPopupItem item) {
        switch (item.getType()) {
            case ActionPopupFactory.TYPE_START_TEAM:
                pickFriendsForTeam();
                break;
            case ActionPopupFactory.TYPE_ADD_FRIEND:
                openAddFriend();
                break;
            case ActionPopupFactory.TYPE_SCAN:
                requestCameraPermission();
                break;
            case ActionPopupFactory.TYPE_MY_QR:
                MyQrActivity.start(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * The scanner opens only on an explicit grant; a null or false result shows the camera
     * warning.
     */
    private void requestCameraPermission() {
        requestPermission(REQUEST_CAMERA_PERMISSION, Manifest.permission.CAMERA)
            .observe(this, this::onCameraPermissionResult);
    }

    private void onCameraPermissionResult(Boolean granted) {
        if (granted != null && granted) {
            openQrScanner();
        } else {
            ToastUtils.showWarning(getActivity(), getString(R.string.please_open_camera_permission));
        }
    }

    /**
     * The scanner config travels as an extra under "zxingConfig", and its result comes back under
     * REQUEST_SCAN_QR.
     */
    private void openQrScanner() {
        Intent intent = new Intent(getActivity(), QrCodeActivity.class);
        QrCodeConfig config = new QrCodeConfig();
        config.setOptionEnabled(false);
        intent.putExtra("zxingConfig", config);
        startActivityForResult(intent, REQUEST_SCAN_QR);
    }

    /**
     * The picker allows 1 to 20 selections, and the same 20 is formatted into the limit
     * description it shows.
     */
    private void pickFriendsForTeam() {

        final int maxCount = 20;

        final String invitationDesc = getString(R.string.every_time_invite_limit_desc, maxCount);
        Intent intent = PickerIntents.newPickIntent(getContext(),
            R.string.pick_biz_start_team_talk,
            1, maxCount, invitationDesc);

        startActivityForResult(intent, REQUEST_PICK_FRIENDS);
    }

    /**
     * Runs the tab loads queued while the fragment was not resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        flushPendingTabs();
    }

    protected void onSearchClick() {
        openGlobalSearch(null);
    }

    private void openNewFriends() {
        NewFriendsActivity.start(getContext());
    }


    private void openAddFriend() {
        AddFriendActivity.start(getContext());
    }

    private void openTeams() {
        TeamsActivity.open(getContext());
    }

    private void openP2PChat(long uid) {
        P2PMessageActivity.start(getActivity(), uid, null);
    }

    /**
     * The badge is applied to the new-friends tab, then the whole adapter is redrawn so the count
     * shows.
     */
    @Override
    protected void onMemberEvent(BadgeCount count) {
        updateTab(TAB_NEW_FRIENDS, count);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onMemberUpdate(BadgeCount count) {
        updateTab(TAB_TEAMS, count);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResultReady(ContactList contactList) {
        adapter.submitResult(contactList);
    }

    /**
     * Queues the tab again if the fragment is in the background, so the refresh runs at the next
     * onResume.
     */
    protected void onNewFriendsChanged() {
        loadTabWhenReady(TAB_NEW_FRIENDS);
    }

    private void initRecyclerView() {
        initLetterIndex();

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is created after the layout manager; scrollToLetter later relies on both,
        // using adapter.findPosition for the index and the layout manager to scroll.
        adapter = new StarredFriendsAdapter(this,
            getRefreshLive(),
            getTabs(),
            stateLive,
            createItemListener());

        recyclerView.setAdapter(adapter);
    }

    /**
     * While the index is touched, the bubble shows the letter and the list follows it; on release
     * the bubble hides and currentLetter resets.
     */
    private void initLetterIndex() {
        letterIndexView.setOnTouchingLetterChangedListener(new LetterIndexView.OnTouchingLetterChangedListener() {
            @Override
            public void onLetterChanged(String s) {
                hitLetterView.setVisibility(View.VISIBLE);
                hitLetterView.setText(s);
                scrollToLetter(s);
            }

            @Override
            public void onTouchReleased() {
                hitLetterView.setVisibility(View.INVISIBLE);
                currentLetter = "";
            }
        });

        letterIndexView.setLetters(R.array.letters_fun_at_abc);
    }

    /**
     * Dragging within one letter fires repeatedly, so a repeated letter is skipped. The arrow
     * entry jumps to position 0. Any other letter scrolls to the adapter's section start, and -1
     * means there is no such section, so nothing scrolls.
     */
    private void scrollToLetter(String letter) {
        if (currentLetter.equals(letter)) {
            return;
        }

        currentLetter = letter;

        // the up arrow entry scrolls back to the top of the list
        if (letter.equals("\u2191")) {
            layoutManager.scrollToPositionWithOffset(0, 0);
        } else {
            int index = adapter.findPosition(letter);
            if (index == -1) {
                return;
            }
            layoutManager.scrollToPositionWithOffset(index, -LETTER_OFFSET);
        }
    }

    /**
     * Loads at once when resumed, otherwise defers to flushPendingTabs; e.g. the three calls in
     * onActivityCreated all queue, giving [1, 2, 3].
     */
    private void loadTabWhenReady(int tabType) {
        if (isResumed()) {
            loadTab(tabType);
        } else if (!pendingTabs.contains(tabType)) {
            pendingTabs.add(tabType);
        }
    }

    /**
     * Loads queued tabs in the order they were queued, then clears the queue so the next onResume
     * does not repeat them.
     */
    private void flushPendingTabs() {
        if (pendingTabs.isEmpty()) {
            return;
        }

        for (Integer tabType : pendingTabs) {
            loadTab(tabType);
        }
        pendingTabs.clear();
    }

    /**
     * Maps each tab id to one base-class refresh; an id with no branch does nothing.
     */
    private void loadTab(int tabType) {
        if (tabType == TAB_NEW_FRIENDS) {
            observeTeamState();
        } else if (tabType == TAB_CONTACTS) {
            refreshTeams();
        } else if (tabType == TAB_TEAMS) {
            refreshSource();
        }
    }

    /**
     * States 1 and 3 reuse the tab constants to open the new-friends and teams screens, state 7
     * opens add-friend, and any other state is ignored.
     */
    @Override
    protected void onStateChanged(int newState) {
        switch (newState) {
            case TAB_NEW_FRIENDS:
                openNewFriends();
                break;
            case TAB_TEAMS:
                openTeams();
                break;
            case 7:
                openAddFriend();
                break;
            default:
                break;
        }
    }


    /**
     * Only FriendContact items open a one-to-one chat; clicks on any other item type do nothing.
     */
    private OnItemClickListener createItemListener() {
        return new EmptyItemListener() {
            @Override
            public void onItemClick(View v, int position, Object item) {
                if (item instanceof FriendContact) {
                    FriendContact friend = (FriendContact) item;
                    openP2PChat(friend.getFriendId());
                }
            }
        };
    }
}
