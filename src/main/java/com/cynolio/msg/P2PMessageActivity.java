/*
 * Shows a one-to-one chat screen for the friend whose id arrives as the "account" extra. Setup
 * runs in base-class hooks: onPreInit finds the header views, initViews registers the input
 * actions, createFragment builds the MessageFragment from the intent extras, and onPostInit
 * subscribes to repository events. On every resume, readIntent refreshes the secret and snap
 * indicators and re-subscribes to the friend's details, whose updates set the title and the mute
 * icon. The event handlers filter by sessionId, and sometimes by type name, and then reload
 * messages, rerun readIntent or close the screen.
 */
package com.cynolio.msg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.cynolio.R;
import com.cynolio.activity.P2PSettingActivity;
import com.cynolio.base.AppContextHolder;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.helper.TimeDurationText;
import com.cynolio.msg.action.AlbumAction;
import com.cynolio.msg.action.CameraAction;
import com.cynolio.msg.action.CardAction;
import com.cynolio.msg.action.LocationAction;
import com.cynolio.msg.action.RedpacketAction;
import com.cynolio.msg.action.TransferAction;
import com.cynolio.msg.fragment.BaseMessageActivityVM;
import com.cynolio.msg.fragment.MessageFragment;
import com.cynolio.service.entity.FriendContact;
import com.cynolio.service.entity.FriendInfo;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.msg.SessionType;

/**
 * 点对点聊天界面
 */
public class P2PMessageActivity extends BaseMessageActivityVM {

    private View secretIcon;
    private View muteIcon;
    private View phoneCallIcon;
    private TextView snapIcon;
    /**
     * Kept so that readIntent can drop the old observers before it observes a fresh LiveData on
     * the next resume.
     */
    private LiveData<FriendContact> friendDetailLive;


    /**
     * Always opens as SessionType.C, and the anchor extra is added only when one is given.
     * CLEAR_TOP together with SINGLE_TOP reuses an existing instance of this activity in the task
     * instead of stacking a second one.
     */
    public static void start(Context context, long account, Message2 anchor) {
        Intent intent = new Intent();
        intent.putExtra("account", account);
        if (anchor != null) {
            intent.putExtra("anchor", anchor);
        }

        intent.setClass(context, P2PMessageActivity.class);
        intent.putExtra("type", SessionType.C);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void start(Context context, long account, SessionType sessionType, Message2 anchor) {
        Intent intent = new Intent();
        intent.putExtra("account", account);
        // Any type may be passed here; createFragment later narrows it for the fragment.
        intent.putExtra("type", sessionType);
        if (anchor != null) {
            intent.putExtra("anchor", anchor);
        }

        intent.setClass(context, P2PMessageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPreInit() {
        super.onPreInit();

        secretIcon = findViewById(R.id.secret_icon);
        muteIcon = findViewById(R.id.mute_icon);
        phoneCallIcon = findViewById(R.id.phone_call_icon);
        snapIcon = (TextView) findViewById(R.id.snap_icon);
    }

    @Override
    protected void onPostInit() {

        observeSessions();

        phoneCallIcon.setOnClickListener((view) ->
                onPhoneCallClick(view)
        );
    }

    private void onPhoneCallClick(View view) {
        ToastUtils.show(this, R.string.rtc_call_todo);
    }

    @Override
    protected MessageFragment createFragment() {
        // The intent's extras Bundle is edited in place and handed to the fragment, so "account"
        // and "anchor" reach it unchanged.
        Bundle extras = getIntent().getExtras();

        // Only C and SC are passed through; any other type is sent to the fragment as C. The
        // activity's own sessionType is left as it was.
        if (sessionType == SessionType.C || sessionType == SessionType.SC) {
            extras.putSerializable("type", sessionType);
        } else {
            extras.putSerializable("type", SessionType.C);
        }
        extras.putSerializable("extra_action", getMessageItems());
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        readIntent();
    }

    private void readIntent() {
        secretIcon.setVisibility(sessionType == SessionType.SC ? View.VISIBLE : View.GONE);

        // An empty text from the unread-count lookup hides the snap label.
        String snap = initFragment();
        if (TextUtils.isEmpty(snap)) {
            snapIcon.setVisibility(View.GONE);
        } else {
            snapIcon.setText(snap);
            snapIcon.setVisibility(View.VISIBLE);
        }

        // 好友会话
        if (friendDetailLive != null) {
            // Without this, each resume would add another observer, and onSessionChanged would run
            // once for each stacked subscription.
            friendDetailLive.removeObservers(this);
        }
        friendDetailLive = viewModel.getFriendRepo().getFriendDetailLive(sessionId);
        friendDetailLive.observe(this, this::onSessionChanged);

    }

    /**
     * 处理会话改变
     */
    private void onSessionChanged(FriendContact sessionInfo) {

        String displayName = sessionInfo.getPreferredName();
        if (TextUtils.isEmpty(displayName)) {
            displayName = String.valueOf(sessionId);
        }


        FriendInfo friendInfo = sessionInfo.friendInfo;

        boolean notFriend = sessionInfo.isNotFriend();

        if (notFriend) {
            // Non-friends get the shortened title with the grey suffix from buildTitle; friends
            // get the plain name in the branch below.
            setTitle(buildTitle(displayName));

            // 按会话类型检查对应的标志位
            boolean hasMuteFlag;
            // Mask 1 is tested for SessionType.C and mask 4 for every other type; a missing
            // friendInfo counts as unset.
            if (sessionType == SessionType.C) {
                hasMuteFlag = friendInfo != null &&
                        (friendInfo.getBits() & 1L) != 0L;
            } else {
                hasMuteFlag = friendInfo != null &&
                        (friendInfo.getBits() & 4L) != 0L;

            }
            muteIcon.setVisibility(hasMuteFlag ? View.VISIBLE : View.GONE);
        } else {
            setTitleText(displayName);


            boolean rejectedFlag;
            if (sessionType == SessionType.C) {
                rejectedFlag = (friendInfo.getBits() & 1L) != 0L;
            } else {
                rejectedFlag = (friendInfo.getBits() & 4L) != 0L;
            }

            muteIcon.setVisibility(rejectedFlag ? View.VISIBLE : View.GONE);

        }

    }

    private SpannableString buildTitle(String title) {
        String extra = getString(R.string.temp_chat);
        int max = 13;
        // Example: with a 4-character suffix, any title longer than 9 characters is cut to 7
        // characters plus "...", so 10 characters come before the suffix.
        if (title.length() > max - extra.length()) {

            title = title.substring(0, max - extra.length() - 2) + "...";
        }
        SpannableString span = new SpannableString(title + extra);
        // Only the suffix range is coloured, from the end of the title to the end of the string.
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_cccccc)), title.length(), title.length() + extra.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return span;
    }


    private String initFragment() {
        // Uses the enum name of the session type as the key, together with the session id.
        return TimeDurationText.getDurationText(viewModel.getMessageRepo().getUnreadCount(sessionId, sessionType.name()));
    }


    @Override
    public void onActionClick() {
        P2PSettingActivity.start(this, sessionId, sessionType);
    }

    @Override
    protected void initViews() {
        // Items appear in the order they are added; the transfer action follows the five listed
        // here.
        addMessageItems(
                new AlbumAction(),
                new CameraAction(),
                new LocationAction(),
                new CardAction(),
                new RedpacketAction(true)
        );

        addMessageItems(new TransferAction());
    }

    private void observeSessions() {
        // Each observer below is bound to this activity's lifecycle and checks the id itself,
        // since these streams carry events for other sessions too.
        viewModel.getFriendRepo().getNewFriendIdLive().observe(this, this::onAccountUpdated);
        viewModel.getFriendRepo().getDeletedFriendIdLive().observe(this, this::onCloseRequested);

        viewModel.getUserRepo().getUserIdLiveData().observe(this, this::onSettingChanged);

        viewModel.getMessageRepo().getSessionIndexes().observe(this, this::onPairChanged
        );

        viewModel.getMessageRepo().getSessionResets().observe(this, this::onFinishPair
        );

        viewModel.getMessageRepo().getUnreadChanged().observe(this, this::onAccountChanged
        );
    }

    /**
     * 通讯录账号更新
     *
     * @param account 账号
     */
    private void onAccountUpdated(Long account) {
        // A null id or any other account is ignored; the Long is unboxed for the comparison.
        if (account == null || account != sessionId) {
            return;
        }
        readIntent();
        refreshFragment();
    }

    private void onCloseRequested(Long account) {
        if (account == null || account != sessionId) {
            return;
        }

        finish();
    }


    private void onSettingChanged(Long accountId) {
        // Refreshes when the id is this chat's or the one that AppContextHolder.getSessionId
        // returns.
        if (accountId == null || (accountId != sessionId && accountId != AppContextHolder.getSessionId())) {
            return;
        }
        refreshFragment();
    }

    private void onPairChanged(Pair<Long, String> value) {
        // Both the id and the type name must match, so an event for a different type with the same
        // id is ignored.
        if (value == null || value.first != sessionId
                || !TextUtils.equals(value.second, sessionType.name())) {
            return;
        }
        refreshFragment();
    }


    private void onFinishPair(Pair<Long, String> value) {
        // A null type name matches every type, so only the id has to agree; value itself must be
        // non-null.
        if (TextUtils.equals(value.second, sessionType.name()) || value.second == null) {
            if (value.first == sessionId) {
                finish();
            }
        }
    }

    private void onAccountChanged(Long userId) {
        if (userId == null || userId != sessionId) {
            return;
        }
        // Reruns readIntent, which also re-subscribes to the friend details.
        readIntent();
    }

    private void refreshFragment() {
        MessageFragment fragment = getMessageFragment();
        if (fragment != null) {
            fragment.reloadMessages();
        }
    }

    @Override
    protected int getTitleResId() {
        return R.drawable.icon_more;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_p2p_message;
    }


}
