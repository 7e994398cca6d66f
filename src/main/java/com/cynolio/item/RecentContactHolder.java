package com.cynolio.item;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.cynolio.R;
import com.cynolio.base.AppContextHolder;
import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.base.util.DateUtils;
import com.cynolio.base.util.DensityUtils;
import com.cynolio.common.adpter.BaseViewHolder;
import com.cynolio.service.entity.RecentContact;
import com.cynolio.service.entity.msg.MsgType;
import com.cynolio.service.entity.msg.SessionType;
import com.cynolio.service.model.StringPair;
import com.cynolio.service.util.EntityFlags;
import com.cynolio.team.base.SessionFragment;
import com.cynolio.widget.CharacterImageView;

/**
 * Base row for the recent-session list: binds avatar, nickname, send status, time and unread
 * badge, and leaves the message preview to subclasses.
 */
public abstract class RecentContactHolder extends BaseViewHolder {

    protected SessionFragment presenter;

    protected TextView nicknameView; // 昵称
    protected TextView messageView;  // 消息内容
    protected CharacterImageView avatarView; // 头像
    protected FrameLayout  portraitPanel;  // 头像

    protected TextView unreadView;   // 未读消息
    protected TextView dateTimeView;    // 日期
    protected ImageView statusView; // 消息状态
    protected TextView onlineStateView;
    private TextView noDisturbView;

    public RecentContactHolder(SessionFragment presenter, ViewGroup parent) {
        super(parent, R.layout.im_recent_contact_list_item);
        this.presenter = presenter;
    }


    @Override
    public void initViews() {
        portraitPanel = itemView.findViewById(R.id.portrait_panel);
        avatarView = itemView.findViewById(R.id.img_head);
        nicknameView = itemView.findViewById(R.id.tv_nickname);
        messageView = itemView.findViewById(R.id.tv_message);
        unreadView = itemView.findViewById(R.id.unread_number_tip);
        dateTimeView = itemView.findViewById(R.id.tv_date_time);
        statusView = itemView.findViewById(R.id.img_msg_status);
        onlineStateView = itemView.findViewById(R.id.tv_online_state);
        noDisturbView = itemView.findViewById(R.id.no_disturb);
    }

    @Override
    protected void onBind(Object object) {
        RecentContact recentContact = (RecentContact) object;
        // 更新会话
        bindSession(recentContact);
    }


    protected void bindSession(RecentContact session) {
        // load  user avatar
        loadUserInfo(session);

        // 消息
        messageView.setTag(session.getSessionId() + session.getSessionType());
        bindMessage(session);

        // 发送状态
        bindStatus(session);

        // 未读消息
        bindUnread(session);
    }

    // 消息
    protected abstract void bindMessage(RecentContact session);

    /**
     * Writes text only while the row still shows the same session; values for a recycled row are
     * discarded.
     */
    public void setMessageText(RecentContact session, CharSequence text) {
        String string = (String) messageView.getTag();
        if (TextUtils.equals(session.getSessionId() + session.getSessionType(), string)) {
            messageView.setText(text);
        }
    }

    private void loadUserInfo(RecentContact session) {
        // The callback can land after the fragment is gone, so bindUserInfo checks isDestroyed
        // first.
        LiveDataHelper.observeForeverOnce(presenter.getSessionDetail(session), item -> bindUserInfo(session, item));
    }

    private void bindUserInfo(RecentContact session, StringPair item) {
        if (isDestroyed()) {
            return;
        }

        // A null item yields an empty name and an empty avatar value.
        String key = item != null ? item.getKey() : "";

        setNickname(TextUtils.isEmpty(key) ? "" : key, session);
        avatarView.setAvatar(key, item != null ? item.getValue() : "");
    }

    private boolean isDestroyed() {
        // A null presenter counts as destroyed.
        return presenter == null || presenter.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED;
    }

    protected void setNickname(String nickname, RecentContact session) {

        // Example: a 1080 px screen at 3x density gives 1080 - 360 = 720 px; a non-positive result
        // leaves the current max width.
        int maxTextWidth = DensityUtils.screenWidth - DensityUtils.dp2px(120.0F);
        if (maxTextWidth > 0) {
            nicknameView.setMaxWidth(maxTextWidth);
        }
        nicknameView.setText(nickname);

        // 钉住会话
        int drawableRight = EntityFlags.isFlag1(session) ? R.drawable.im_recent_sticky : 0;
        // The leading icon comes from getLeadingIcon and the sticky pin goes at the end; 0 means
        // no drawable.
        nicknameView.setCompoundDrawablesRelativeWithIntrinsicBounds(getLeadingIcon(), 0, drawableRight, 0);
    }

    /**
     * Subclass hook; 0 means no leading icon.
     */
    protected int getLeadingIcon() {
        return 0;
    }

    // 未读数与免打扰
    private void bindUnread(RecentContact session) {
        // 免打扰
        boolean remindOff = EntityFlags.isFlag4(session);
        int unreadCount = session.getUnreadCount();
        // Muted sessions hide the count and show only a dot next to the mute icon when something
        // is unread.
        if (remindOff) {
            unreadView.setVisibility(View.GONE);
            noDisturbView.setVisibility(View.VISIBLE);
            // 免打扰
            int unreadIcon = unreadCount > 0 ? R.drawable.unread_indicator : 0;
            noDisturbView.setCompoundDrawablesRelativeWithIntrinsicBounds(unreadIcon, 0, R.drawable.no_disturb, 0);
        } else {
            noDisturbView.setVisibility(View.GONE);
            // Clears drawables so a row previously bound to a muted session shows no stale icons.
            noDisturbView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            unreadView.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
            unreadView.setText(formatUnread(unreadCount));
        }
    }

    protected String formatUnread(int unreadCount) {
        // Counts above 99 collapse to "···"; 0 gives "0", but the badge is GONE then.
        return unreadCount > 99 ? "···" : String.valueOf(unreadCount);
    }

    private void bindStatus(RecentContact session) {

        // Notify and tip rows skip send status and read receipts; only visibility and time are
        // set.
        if (TextUtils.equals(session.getMsgType(), MsgType.TEAM_NOTIFY.name())
                || TextUtils.equals(session.getMsgType(), MsgType.TIP.name())) {
            statusView.setVisibility(View.VISIBLE);
            String time = DateUtils.format(session.getUpdateTime(), DateUtils.DateFormatType.LONG);
            dateTimeView.setText(time);
            return;
        }

        // 1 is sending and 2 is failed; any other value is treated as sent.
        switch (session.getMsgStatus()) {
            case 1: // 发送中
                statusView.setImageResource(R.drawable.recent_contact_ic_sending);
                statusView.setVisibility(View.VISIBLE);
                break;
            case 2: // 发送失败
                statusView.setImageResource(R.drawable.g_ic_failed_small);
                statusView.setVisibility(View.VISIBLE);
                break;
            default:
                String account = session.getSessionType();
                // Read receipts show only for own messages in one-to-one sessions, type C or SC.
                if (isP2pSession(account) && session.getFrom() == AppContextHolder.getUserId()) {
                    // 消息时间不晚于对方已读时间则视为已读
                    long readTime = presenter.getRepositories().getMessageRepo().getSessionIndex(session.getSessionId(), account);
                    if (session.getUpdateTime() <= readTime) {
                        statusView.setImageResource(R.drawable.message_readed);
                    } else {
                        statusView.setImageResource(R.drawable.message_send_ok);
                    }
                    statusView.setVisibility(View.VISIBLE);
                } else {
                    statusView.setVisibility(View.GONE);
                }
                break;
        }

        // 时间
        String time = DateUtils.format(session.getUpdateTime(), DateUtils.DateFormatType.LONG);
        dateTimeView.setText(time);
    }

    /**
     * Takes a session type string, whatever the parameter is called.
     */
    private boolean isP2pSession(String account) {
        return TextUtils.equals(account, SessionType.C.name()) || TextUtils.equals(account, SessionType.SC.name());
    }

}
