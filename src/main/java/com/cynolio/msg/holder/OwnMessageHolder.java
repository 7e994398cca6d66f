/*
 * Base for messages sent by the current user. It adds the session user's avatar, a send-status
 * indicator, a read mark and the formatted send time. bind picks between the progress spinner, the
 * alert icon and the drawable beside the time from msgStatus, and a tap on the alert posts the
 * message for removal. Subclasses call super.bind before binding their own content.
 */
package com.cynolio.msg.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cynolio.R;
import com.cynolio.base.util.DateUtils;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.msg.SessionType;
import com.cynolio.service.viewmodel.SessionViewModel;

/**
 * 自己发出的消息，使用 msg 进行数据展示。包括了状态显示 和 删除操作。
 */
public abstract class OwnMessageHolder extends BaseMessageHolder2 {

    private ImageView alertView;
    private ProgressBar progressBar;

    public OwnMessageHolder(ViewGroup itemView, int layoutId, SessionViewModel callback) {
        super(itemView, layoutId, callback);
    }

    @Override
    public void initViews() {
        super.initViews();
        portraitView = findView(R.id.message_item_portrait_right);
        progressBar = findView(R.id.message_item_progress);
        alertView = findView(R.id.message_item_alert);
    }

    @Override
    protected void bind(Message2 item) {
        super.bind(item);
        // The avatar comes from the session's user name and nickname, never from the message.
        portraitView.setAvatar(callback.getUserName(), callback.getNickname());
        // Every status branch sets both the spinner and the alert visibility, so a recycled row
        // never keeps the previous message's indicators.
        if ( item.getMsgStatus() == 1 ) {
            // 发送中 -- 转圈
            progressBar.setVisibility(View.VISIBLE);
            alertView.setVisibility(View.GONE);
            // Clears any read mark left on the time view by a previous message.
            timeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0 ,0);
        } else if ( item.getMsgStatus() == 2 ) {
            // 发送失败 -- 感叹号
            progressBar.setVisibility(View.GONE);
            alertView.setVisibility(View.VISIBLE);
            timeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0 ,0);
        } else if ( item.getMsgStatus() == 3 ) {
            // 发送成功
            alertView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

            String sessionType = item.getSessionType();
            // Read marks are shown only for sessions of type C or SC.
            if ( TextUtils.equals(sessionType, SessionType.C.name()) ||
                    TextUtils.equals(sessionType, SessionType.SC.name()) ) {
                // 展示已读|未读
                long readedSeq = callback.getMessageRepo().getSessionIndex(item.getSessionId(), sessionType);
                // With getSessionIndex returning 40, seq 40 shows message_readed and seq 41 shows
                // message_send_ok.
                if ( item.getSeq() <= readedSeq ) { // 比阅读进度小，是已阅读状态
                    timeView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.message_readed, 0 ,0 ,0);
                } else {
                    // 显示未读状态
                    timeView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.message_send_ok, 0 ,0 , 0);
                }
            }
        } else {
            // 其他情况
            progressBar.setVisibility(View.GONE);
            alertView.setVisibility(View.GONE);
            // 不显示 引钩
            timeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0 ,0);
        }
        timeView.setText(DateUtils.format(item.getCreateTime(), DateUtils.DateFormatType.LONG));
        // Reinstalled on each bind; the handler reads the message field, so it always acts on the
        // latest bound message.
        this.alertView.setOnClickListener(this::handleClick);
    }

    /**
     * Separate from the base class's private handleClick for the body; this one only serves the
     * alert icon and calls postMessageRemoval.
     */
    private void handleClick(View v) { // 点击 alert 后删除该 item
        callback.postMessageRemoval(message);
    }
}
