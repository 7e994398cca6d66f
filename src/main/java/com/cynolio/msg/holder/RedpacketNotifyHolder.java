/*
 * Shows a red-packet notification line rather than a sent bubble. bind stores the message and its
 * HongbaoContent, then sets the text by sub type: the grab text is loaded through
 * RedpacketTextHelper and delivered to setBodyText, and the recycle case uses a fixed text.
 * hasBodyActions returns false, so the base class installs no body listeners; the click listener
 * set here in initViews opens RedpacketOpenActivity with the stored data.
 */
package com.cynolio.msg.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynolio.R;
import com.cynolio.biz.redpacket.activity.RedpacketOpenActivity;
import com.cynolio.biz.redpacket.activity.RedpacketTextHelper;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.attach.HongbaoContent;
import com.cynolio.service.entity.msg.SubMsgType;
import com.cynolio.service.viewmodel.SessionViewModel;

/**
 * 红包相关通知消息
 */

public class RedpacketNotifyHolder extends BaseMessageHolder2 {

    private TextView bodyText;
    // 保存消息信息，用于点击
    private Message2 message3;
    private HongbaoContent redPacketInfo;

    public RedpacketNotifyHolder(ViewGroup root, SessionViewModel callback) {
        super(root, R.layout.im_message_redpacket_notify_item, callback);
    }

    @Override
    public void initViews() {
        super.initViews();
        // Same view id as the base class body view, so this is the view whose base listeners are
        // suppressed by hasBodyActions.
        bodyText = (TextView) itemView.findViewById(R.id.message_item_body);
        // Installed once per holder; it reads message3 and redPacketInfo at click time and does
        // nothing until bind has stored both.
        bodyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( message3 == null || redPacketInfo == null ) {
                    return;
                }
                RedpacketOpenActivity.start(v.getContext(),  message3, redPacketInfo.getSenderUid(),
                        redPacketInfo.getToken(), redPacketInfo.getTitle(), redPacketInfo.getType());
            }
        });
    }

    @Override
    protected void bind(Message2 item) {
        super.bind(item);
        // Sub types other than the two handled below leave the body text unchanged.
        SubMsgType subType = SubMsgType.find(item.getSubMsgType());
        HongbaoContent gotContent = item.getAttachment();
        // 保存消息，在点击的时候需要这些信息
        this.message3 = item;
        this.redPacketInfo = gotContent;
        switch (subType) {
            case HONGBAO_GET:
                // Passes the packet sender, the message's from, the current user id and the flag
                // true; the text arrives later through setBodyText.
                RedpacketTextHelper.loadGrabText(itemView.getContext(), callback.getUserRepo(), redPacketInfo.getSenderUid(),
                        message3.getFrom(), callback.getUserId(), true, this::setBodyText);
                break;
            case HONGBAO_RECYCLE:
                // Fixed text for an expired packet.
                bodyText.setText("红包已过期");
                break;
        }
    }

    private void setBodyText(CharSequence text) {
        bodyText.setText(text);
    }

    @Override
    public boolean hasBodyActions() {
        // Returning false stops the base bind from installing click and long-click listeners on
        // the body.
        return false;
    }

    @Override
    public void onBodyClick(View v) {
        super.onBodyClick(v);
    }
}
