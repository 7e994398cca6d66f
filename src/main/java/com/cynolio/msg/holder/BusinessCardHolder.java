/*
 * Shows a sent contact-card message. bind fills the nickname, avatar and phone from the
 * CardAttachment, and a body click opens BusinessCardActivity for the card's uid. The sender's own
 * avatar, send status and time are handled by OwnMessageHolder.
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
 * 名片消息
 */

public class BusinessCardHolder extends OwnMessageHolder {

    /**
     * Separate from the inherited portraitView, which shows the current user's avatar; this one
     * shows the carded contact.
     */
    public CharacterImageView portraitView2;
    public TextView nicknameView;
    public TextView phoneView;

    public BusinessCardHolder(ViewGroup root, SessionViewModel callback) {
        super(root, R.layout.im_message_right_card_item, callback);
    }

    @Override
    public void initViews() {
        super.initViews();
        portraitView2 = findView(R.id.img_head);
        nicknameView = findView(R.id.nickname);
        phoneView = findView(R.id.phone);
    }

    @Override
    protected void bind(Message2 item) {
        super.bind(item);
        CardAttachment cardInfo = item.getAttachment();
        nicknameView.setText(cardInfo.getNick());
        // The avatar is built from the card's nickname and icon.
        portraitView2.setAvatar(cardInfo.getNick(), cardInfo.getIcon());
        phoneView.setText(cardInfo.getPhone());
    }

    @Override
    public void onBodyClick(View v) {
        super.onBodyClick(v);
        // Reads the message stored by bind, so the click always targets the currently bound card.
        CardAttachment cardInfo = message.getAttachment();
        BusinessCardActivity.start(context, cardInfo.getUid());
    }
}
