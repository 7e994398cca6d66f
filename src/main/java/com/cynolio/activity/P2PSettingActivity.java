/*
 * Chat settings screen for one peer, identified by the session id and session type from the
 * launching intent. The base class drives setup through the overridden hooks. setupItems loads the
 * peer's record, watches for this friend being deleted and shows the snap-chat state. initData
 * registers three switch rows: snap chat, top and no disturb. Snap-chat changes arrive in
 * onCheckedChanged and are stored through the message repository's unread-count calls.
 * onItemToggled writes the blocked state for C sessions and the starred state for all others.
 * Buttons start a team with this peer, open an encrypted session or show the peer's card.
 */
package com.cynolio.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.cynolio.R;
import com.cynolio.activity.vm.MessageSettingVM;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.dialog.DialogUtils;
import com.cynolio.helper.TimeDurationText;
import com.cynolio.msg.P2PMessageActivity;
import com.cynolio.msg.TeamMessageActivity;
import com.cynolio.service.entity.FriendContact;
import com.cynolio.service.entity.FriendInfo;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.entity.msg.SessionType;
import com.cynolio.service.model.ActionRequest;
import com.cynolio.service.picker.PickerIntents;
import com.cynolio.service.response.Result;
import com.cynolio.widget.CharacterImageView;
import com.cynolio.widget.SnapSelectDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 点聊天设置界面
 */
public class P2PSettingActivity extends MessageSettingVM {

    /**
     * The extras session_id and session_type are read back when the screen sets up.
     */
    public static void start(Context context, long sessionId, SessionType type) {
        Intent intent = new Intent();
        intent.putExtra("session_id", sessionId);
        intent.putExtra("session_type", type);
        intent.setClass(context, P2PSettingActivity.class);
        context.startActivity(intent);
    }

    private CharacterImageView avatarView;

    private TextView nameText;

    private TextView accountText;

    private TextView createTeamButton;

    private View safeChatView;

    private SessionType sessionType;

    @Override
    protected void readSessionId() {
        super.readSessionId();
        // Callers must supply session_type, because the snap-chat and toggle code calls
        // sessionType.name() and compares sessionType directly.
        this.sessionType = (SessionType) getIntent().getSerializableExtra("session_type");
    }

    @Override
    protected void setupItems() {
        super.setTitleText(super.getString(R.string.chatting_info));

        this.loadSessionDetail();
        this.observeFriendDeletion();
        this.bindSnapChat();
    }

    private void observeFriendDeletion() {
        this.friendRepository.getDeletedFriendId().observe(
                this,
                l -> onSessionRemoved(l)
        );
    }

    private void onSessionRemoved(Long l) {
        // Closes this screen when the deleted friend id equals the current session id.
        if (l.longValue() == sessionId) {
            this.finish();
        }
    }

    @Override
    protected void initCleanView() {
        super.initCleanView();

        avatarView = this.findViewById(R.id.head_icon);
        nameText = this.findViewById(R.id.name);
        accountText = this.findViewById(R.id.account);
        createTeamButton = this.findViewById(R.id.crate_team);
        safeChatView = findViewById(R.id.safe_chat);
    }

    @Override
    protected void bindCleanListener() {
        super.bindCleanListener();
        this.createTeamButton.setOnClickListener(this);
        this.safeChatView.setOnClickListener(this);
        // The avatar tap goes to the same onClick as the other buttons, which opens the business
        // card.
        this.avatarView.setOnClickListener(this::onClick);

    }

    @Override
    public void initData() {
        // Each row gets its own LiveData and uses this activity as its listener; later calls refer
        // to the rows by these view ids.
        items.add(new SwitchItem(findViewById(R.id.snap_chat), getString(R.string.snap_chat), new MutableLiveData<>(), this));
        items.add(new SwitchItem(findViewById(R.id.top_chat), getString(R.string.top_chat), new MutableLiveData<>(), this));
        items.add(new SwitchItem(findViewById(R.id.no_disturb), getString(R.string.no_disturb), new MutableLiveData<>(), this));
    }

    private void loadSessionDetail() {
        this.friendRepository.getFriend(this.sessionId).observe(
                this,
                contact -> bindSessionInfo(contact)
        );
    }

    /**
     * 绑定获取到的好友信息
     */
    private void bindSessionInfo(FriendContact contact) {
        // A missing contact closes the screen. Past this point contact is never null, so the later
        // null checks always pass.
        if (contact == null) {
            this.finish();
            return;
        }

        boolean remoteNoDisturb;

        String name = contact != null ? contact.getDisplayName() : null;
        avatarView.setAvatar(name, contact != null ? contact.getAvatar() : null);
        nameText.setText(name);

        // C sessions read bit 1 and all others read bit 4. With bits = 5 (binary 101), no disturb
        // is on for both; with bits = 4, it is off for C and on otherwise. Only the non-friend
        // branch allows friendInfo to be null, and there it counts as off.
        FriendInfo friendInfo = contact.friendInfo;
        // 免打扰标志位：C 类型会话为 1，其他会话为 4
        if (contact.isNotFriend()) {
            createTeamButton.setVisibility(View.GONE);
            accountText.setText(R.string.peer_not_your_friend);
            remoteNoDisturb = sessionType == SessionType.C
                    ? friendInfo != null && (friendInfo.getBits() & 1L) != 0L
                    : friendInfo != null && (friendInfo.getBits() & 4L) != 0L;
        } else {
            remoteNoDisturb = sessionType == SessionType.C
                    ?
                    (friendInfo.getBits() & 1L) != 0L
                    :
                    (friendInfo.getBits() & 4L) != 0L;
            accountText.setText(contact != null ? contact.getFormattedPhone() : null);
        }

        this.setItemValue(R.id.no_disturb, remoteNoDisturb);
    }

    /**
     * 绑定阅后即焚
     */
    private void bindSnapChat() {

        // The unread count stored for this session holds the snap-chat duration type. A value of 0
        // means off, any other value means on, and TimeDurationText turns the value into the row's
        // label.
        int type = sessionRepository.getMessageRepo().getUnreadCount(sessionId, sessionType.name());

        if (type == 0) {
            this.setItemValue(R.id.snap_chat, false);
        } else {
            this.setItemValue(R.id.snap_chat, true);
        }

        this.setItemText(R.id.snap_chat, TimeDurationText.getDurationText(type));
    }

    @Override
    protected SessionType getSessionType() {
        return this.sessionType;
    }

    @Override
    protected void onItemToggled(CompoundButton compoundButton, boolean checked) {
        // A write only happens when the switch differs from the value stored in the repository, so
        // programmatic resets that match it are ignored.
        boolean currentValue = sessionType == SessionType.C ?
                friendRepository.isBlocked(sessionId) :
                friendRepository.isStarred(sessionId);

        if (checked == currentValue) {
            return;
        }


        if (sessionType == SessionType.C) {
            friendRepository.setBlocked(sessionId, checked).observe(
                    this,
                    success -> onTeamMuteResult(checked, compoundButton, success)
            );
        } else {
            friendRepository.setStarred(sessionId, checked).observe(
                    this,
                    success -> onP2PMuteResult(checked, compoundButton, success)
            );
        }
    }

    /**
     * Both result handlers behave the same: success calls setChatTop with the new value, while
     * failure reverts the switch and shows the no-disturb failure toast.
     */
    private void onTeamMuteResult(boolean target, CompoundButton button, Boolean success) {
        if (success != null && success.booleanValue()) {
            this.setChatTop(target);
        } else {
            button.setChecked(!target);
            ToastUtils.showMessage(this, this.getString(R.string.no_disturb_set_fail));
        }
    }

    private void onP2PMuteResult(boolean target, CompoundButton button, Boolean success) {
        if (success != null && success.booleanValue()) {
            this.setChatTop(target);
        } else {
            button.setChecked(!target);
            ToastUtils.showMessage(this, this.getString(R.string.no_disturb_set_fail));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // The stored snap state counts as on when it is non-zero. Only the snap_chat row reacts
        // here. Turning it on opens the picker without storing anything, and turning it off stores
        // 0 at once.
        super.onCheckedChanged(compoundButton, checked);

        boolean currentValue = sessionRepository.getMessageRepo().getUnreadCount(sessionId, sessionType.name()) != 0;

        if (checked == currentValue) {
            return;
        }

        if (((View) compoundButton.getParent()).getId() == R.id.snap_chat) {
            if (checked) {
                showSnapPicker();
            } else {
                sessionRepository.getMessageRepo().setUnreadCount(sessionId, sessionType.name(), 0);
                setItemText(R.id.snap_chat, TimeDurationText.getDurationText(0));
            }
        }
    }

    /* 展开阅后即焚对话框 */
    private void showSnapPicker() {
        SnapSelectDialog.show(
                this,
                true,
                true,
                type -> onSnapTypeSelected(type)
        ).show();
    }

    /**
     * A pick equal to the stored value does nothing, and picking 0 also turns the switch off. When
     * the duration text is empty, the close message is used instead of the formatted tip. The
     * resulting text is inserted into the session as a snap message.
     */
    private void onSnapTypeSelected(int type) {
        int origin = sessionRepository.getMessageRepo().getUnreadCount(sessionId, sessionType.name());

        if (origin == type) {
            return;
        }

        if (type == 0) {
            setItemValue(R.id.snap_chat, false);
        }

        sessionRepository.getMessageRepo().setUnreadCount(sessionId, sessionType.name(), type);
        String text = TimeDurationText.getDurationText(type);
        String content = !TextUtils.isEmpty(text) ? super.getString(R.string.set_message_snap_tips, text) : super.getString(R.string.close_snap_type);

        this.sessionRepository.getMessageRepo().insertSnapMessage(sessionId, sessionType, content, text);
        this.setItemText(R.id.snap_chat, text);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        // Request code 105 matches the case in onActivityResult, and the current peer's id is
        // handed to the picker as a single-element list.
        if (id == R.id.crate_team) {
            Intent intent = PickerIntents.newPickIntent(
                    this,
                    R.string.create_team_chat,
                    1,
                    498,
                    null,
                    Arrays.asList(sessionId)
            );
            startActivityForResult(intent, 105);
        } else if (id == R.id.safe_chat) {
            confirmEncryptedChat();
        } else if (id == R.id.head_icon) {
            BusinessCardActivity.start(this, this.sessionId);
        }
    }

    private void confirmEncryptedChat() {
        DialogUtils.confirm(
                this,
                "加密聊天",
                "确定开启加密聊天?" ).observe(
                        this,
                        clear -> onClearConfirmed(clear)
                );
    }

    private void onClearConfirmed(Boolean clear) {
        if (clear != null && clear) {
            // Confirming only opens this peer's message screen with session type SC; nothing is
            // stored here.
            P2PMessageActivity.start(this, this.sessionId, SessionType.SC, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 105:
                ActionRequest request = PickerIntents.getBizAlt(data);
                // Only a MultiUidAction with at least one id continues. The current peer is
                // appended so the new team includes them as well.
                if (request != null && request instanceof ActionRequest.MultiUidAction) {
                    ActionRequest.MultiUidAction uidAction = (ActionRequest.MultiUidAction) request;
                    List<Long> uids = uidAction.getIds();

                    if (uids == null || uids.isEmpty()) {
                        return;
                    }

                    Map<Long, String> authors = uidAction.getNames();
                    uids.add(this.sessionId);

                    this.showForwardDialog(uids, authors);
                }
                break;
        }
    }

    private void showForwardDialog(List<Long> uids, Map<Long, String> authors) {
        sessionVM.promptTeamName(this).observe(
                this,
                teamName -> onTeamNameLoaded(uids, teamName)
        );
    }

    private void onTeamNameLoaded(List uids, String teamName) {
        // An empty or null name is treated as a cancelled prompt.
        if (TextUtils.isEmpty(teamName)) {
            return;
        }

        this.createTeam(uids, teamName);
    }

    private void createTeam(List<Long> uids, String teamName) {
        sessionVM.createTeam(
                uids,
                teamName,
                null
        ).observe(
                this,
                result -> onCreateTeamResult(result)
        );
    }

    private void onCreateTeamResult(Result result) {
        // Success also requires non-null data. That data is cast to TeamInfo, and its tid opens
        // the new team chat.
        if (result.isSuccess() && result.getData() != null) {
            ToastUtils.showMessage(this, this.getString(R.string.create_team_success));

            TeamMessageActivity.start(
                    this,
                    ((TeamInfo) result.getData()).getTid(),
                    null);
        } else {
            this.showCreateTeamFailed();
        }
    }

    private void showCreateTeamFailed() {
        ToastUtils.show(this, R.string.create_team_failed);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_p2p_setting;
    }

}
