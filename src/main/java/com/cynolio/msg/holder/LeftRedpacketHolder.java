/*
 * Shows a received red packet with its title, the sender's nick, and an unopened or opened
 * background and icon chosen by its open state. The nick comes from a one-shot user lookup whose
 * result is applied only if the row still holds the same message. Tapping opens
 * RedpacketOpenActivity, gated by a ClickThrottle. A null attachment shows "unknown" as the title,
 * looks up uid 0, uses the can-open look and ignores taps.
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
 * 接收到的红包
 */
public class LeftRedpacketHolder extends BaseMessageHolder{

    private TextView nickView;
    private TextView titleView;
    private ImageView iconView;
    private View backgroundView;
    private HongbaoAttachment redpacket;
    /**
     * Kept by this holder for the identity check in the user lookup and for the open screen.
     */
    private Message2 message2;

    private ClickThrottle clickThrottle = new ClickThrottle();

    public LeftRedpacketHolder(ViewGroup parent, SessionViewModel callback) {
        super(parent, R.layout.im_message_left_redpacket_item, callback);
    }

    @Override
    public void initViews() {
        super.initViews();

        titleView = itemView.findViewById(R.id.title);
        nickView = itemView.findViewById(R.id.nick);
        iconView = itemView.findViewById(R.id.redpacket_icon);
        backgroundView = itemView.findViewById(R.id.message_top_bg);
    }

    @Override
    protected void bind(Message2 message) {
        super.bind(message);

        this.message2 = message;
        this.redpacket = (HongbaoAttachment)message.getAttachment();
        titleView.setText(redpacket != null ? redpacket.getTitle() : "unknown");
        long uid = redpacket != null ? redpacket.getSenderUid() : 0L;
        LiveDataHelper.observeForeverOnce(
                callback.getUserRepo().getUser(uid), (user) -> {
                    // Compared by reference, so a result that arrives after the row was recycled
                    // to another message is dropped.
                    if (this.message2 == message) bindNick(user);
                });
        HongbaoAttachment.OpenState state = redpacket != null ? redpacket.getOpenState() : HongbaoAttachment.OpenState.CAN_OPEN;
        // Only CAN_OPEN gets the unopened look; every other state gets the opened one.
        int bgId = state == HongbaoAttachment.OpenState.CAN_OPEN ? R.drawable.im_redpacket_bg_unopen : R.drawable.im_redpacket_bg_opened;
        int iconId = state == HongbaoAttachment.OpenState.CAN_OPEN ? R.drawable.redpacket_icon_im_canopen : R.drawable.redpacket_icon_im_opened;
        backgroundView.setBackground(ContextCompat.getDrawable(itemView.getContext(), bgId));
        iconView.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), iconId));
        // The throttle is reset on every bind, tying its tryPass gating to the message now shown.
        clickThrottle.reset();
    }

    private void bindNick(UserInfo userInfo){
        // A null user shows "unknown" in place of the nick.
        this.nickView.setText(userInfo != null ? userInfo.getNick() : "unknown");
    }

    @Override
    public void onBodyClick(View view) {
        super.onBodyClick(view);
        if(this.redpacket == null) return;
        if(clickThrottle.tryPass()){
            RedpacketOpenActivity.start(view.getContext(),
                    message2, redpacket.getSenderUid(), redpacket.getRedpacketId(), redpacket.getTitle(), redpacket.getRedpacketType());
        }
    }
}
