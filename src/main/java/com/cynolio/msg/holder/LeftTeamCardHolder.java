/*
 * Shows a received team card from a SendRequest attachment, with nickname, avatar from nickname
 * and icon, and phone. Tapping it opens TeamBusinessCardActivity for the card's team id. bind and
 * onBodyClick both cast the attachment to SendRequest, so this holder only fits messages carrying
 * one.
 */
package com.cynolio.msg.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynolio.R;
import com.cynolio.activity.TeamBusinessCardActivity;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.attach.SendRequest;
import com.cynolio.service.viewmodel.SessionViewModel;
import com.cynolio.widget.CharacterImageView;

public class LeftTeamCardHolder extends BaseMessageHolder{

    public CharacterImageView headView;
    /**
     * Holds the card's nickname, separate from the inherited nicknameView.
     */
    public TextView nicknameView3;
    public TextView phoneView;

    public LeftTeamCardHolder(ViewGroup parent, SessionViewModel callback) {
        super(parent, R.layout.im_message_left_team_card_item, callback);
    }


    @Override
    public void initViews() {
        super.initViews();
        headView = findView(R.id.img_head);
        nicknameView3 = findView(R.id.nickname);
        phoneView = findView(R.id.phone);
    }

    @Override
    protected void bind(Message2 message) {
        super.bind(message);
        SendRequest card = (SendRequest) message.getAttachment();
        nicknameView3.setText(card.getNickname());
        // The avatar uses the card's nickname and icon, not the sender's friend details.
        headView.setAvatar(card.getNickname(), card.getIcon());
        phoneView.setText(card.getPhone());
    }

    @Override
    public void onBodyClick(View view) {
        super.onBodyClick(view);
        SendRequest card = (SendRequest) message.getAttachment();
        // The team comes from the card, but the user id passed is the message sender's, not one
        // from the card.
        TeamBusinessCardActivity.start(context, card.getTeamId(), message.getFrom());
    }
}
