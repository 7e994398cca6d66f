/*
 * Shows a sent red packet. bind sets the title, picks the background and icon from the open state,
 * and loads the sender's nickname asynchronously. A body click opens RedpacketOpenActivity, gated
 * by a ClickThrottle that is reset on every bind. message4 and redPacketInfo keep the bound item
 * for the async nickname callback and for the click.
 */
package com.cynolio.msg.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cynolio.R;
import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.biz.redpacket.activity.RedpacketOpenActivity;
import com.cynolio.common.inputfilter.ClickThrottle;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.UserInfo;
import com.cynolio.service.entity.attach.HongbaoAttachment;
import com.cynolio.service.viewmodel.SessionViewModel;

/**
 * 红包消息
 * @see RedpacketOpenActivity
 */

public class RedpacketMessageHolder extends OwnMessageHolder {

    private ImageView iconView;
    private TextView titleView;
    private TextView nickView;
    private View backgroundView;
    // 保存消息信息，用于点击
    private Message2 message4;
    private HongbaoAttachment redPacketInfo;
    /**
     * Reset in bind so a reused holder starts with a fresh throttle for its new message.
     */
    private ClickThrottle clickThrottle = new ClickThrottle();


    public RedpacketMessageHolder(ViewGroup root, SessionViewModel callback) {
        super(root, R.layout.im_message_right_redpacket_item, callback);
    }

    @Override
    public void initViews() {
        super.initViews();
        this.titleView = itemView.findViewById(R.id.title);
        this.nickView = itemView.findViewById(R.id.nick);
        this.iconView = itemView.findViewById(R.id.redpacket_icon);
        this.backgroundView = itemView.findViewById(R.id.message_top_bg);
    }

    @Override
    protected void bind(Message2 item) {
        super.bind(item);
        this.message4 = item;
        this.redPacketInfo = item.getAttachment();
        // Without an attachment, the title is "unknown", the sender uid is 0 and the state is
        // treated as CAN_OPEN.
        this.titleView.setText(redPacketInfo != null ? redPacketInfo.getTitle() : "unknown");
        // 加载用户昵称
        long peerUid = redPacketInfo != null ? redPacketInfo.getSenderUid() : 0;
        // The user lookup may answer after the row has been rebound; the identity check drops
        // answers meant for an earlier message.
        LiveDataHelper.observeForeverOnce(callback.getUserRepo().getUser(peerUid), userInfo -> {
            if (message4 == item) {
                setNick(userInfo);
            }
        });
        HongbaoAttachment.OpenState openState = redPacketInfo != null ? redPacketInfo.getOpenState() :
                HongbaoAttachment.OpenState.CAN_OPEN;
        // Only CAN_OPEN gets the unopened resources; every other state uses the opened background
        // and icon.
        int bgResId = openState == HongbaoAttachment.OpenState.CAN_OPEN ? R.drawable.im_redpacket_bg_unopen :
                R.drawable.im_redpacket_bg_opened;
        int iconResId = openState == HongbaoAttachment.OpenState.CAN_OPEN ? R.drawable.redpacket_icon_im_canopen :
                R.drawable.redpacket_icon_im_opened;
        this.backgroundView.setBackground(ContextCompat.getDrawable(itemView.getContext(), bgResId));
        this.iconView.setImageDrawable(ContextCompat.getDrawable( itemView.getContext(), iconResId));
        clickThrottle.reset();
    }

    private void setNick(UserInfo userInfo) {
        // A missing user shows "unknown" as the nickname.
        nickView.setText(userInfo != null ? userInfo.getNick() : "unknown");
    }

    @Override
    public void onBodyClick(View v) {
        super.onBodyClick(v);
        // Without an attachment there is no token or sender to pass, so the click does nothing.
        if ( redPacketInfo == null ) {
            return;
        }
        // The activity starts only when tryPass returns true.
        if (clickThrottle.tryPass()) {
            RedpacketOpenActivity.start(v.getContext(), message4, redPacketInfo.getSenderUid(),
                    redPacketInfo.getToken(), redPacketInfo.getTitle(), redPacketInfo.getType());
        }
    }
}
