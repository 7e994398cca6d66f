/*
 * Shows a received contact card with the nickname, avatar and phone from the card attachment.
 * Tapping it opens the business card of the user the card names. Both bind and onBodyClick cast
 * the attachment to CardAttachment, so this holder only works with card messages.
 */
package com.cynolio.msg.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynolio.R;
import com.cynolio.activity.BusinessCardActivity;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.attach.CardAttachment;
import com.cynolio.service.viewmodel.SessionViewModel;
import com.cynolio.widget.CharacterImageView;

/**
 * 左边名片
 */
public class LeftCardHolder extends BaseMessageHolder {

    public CharacterImageView headView;
    /**
     * Holds the card's nickname, separate from the inherited nicknameView.
     */
    public TextView nicknameView2;
    public TextView phoneView;

    public LeftCardHolder(ViewGroup parent, SessionViewModel callback) {
        super(parent, R.layout.im_message_left_card_item, callback);
    }

    @Override
    public void initViews() {
        super.initViews();
        headView = findView(R.id.img_head);
        nicknameView2 = findView(R.id.nickname);
        phoneView = findView(R.id.phone);
    }

    @Override
    protected void bind(Message2 message) {
        super.bind(message);
        CardAttachment card = (CardAttachment) message.getAttachment();
        nicknameView2.setText(card.getNickname());
        // The avatar is built from the card's nickname and icon, not from the sender's friend
        // details that the base bind loads.
        headView.setAvatar(card.getNickname(), card.getIcon());
        phoneView.setText(card.getPhone());
    }

    @Override
    public void onBodyClick(View view) {
        super.onBodyClick(view);
        CardAttachment card = (CardAttachment) message.getAttachment();
        // Opens the card's uid, unlike the portrait tap in BaseMessageHolder, which opens the
        // sender.
        BusinessCardActivity.start(context, card.getUid());
    }
}
