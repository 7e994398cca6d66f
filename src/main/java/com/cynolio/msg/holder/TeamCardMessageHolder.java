/*
 * Shows a sent team-card message from its SendRequest attachment. bind fills the nickname, avatar
 * and phone, and a body click opens TeamBusinessCardActivity with the card's uid and the message's
 * from.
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

public class TeamCardMessageHolder extends OwnMessageHolder {

    /**
     * Separate from the inherited portraitView, which shows the current user's avatar; this one
     * shows the carded contact.
     */
    public CharacterImageView portraitView3;
    public TextView nicknameView;
    public TextView phoneView;

    public TeamCardMessageHolder(ViewGroup root, SessionViewModel callback) {
        super(root, R.layout.im_message_right_team_card_item, callback);
    }

    @Override
    public void initViews() {
        super.initViews();
        portraitView3 = findView(R.id.img_head);
        nicknameView = findView(R.id.nickname);
        phoneView = findView(R.id.phone);
    }

    @Override
    protected void bind(Message2 item) {
        super.bind(item);
        SendRequest content = item.getAttachment();
        nicknameView.setText(content.getNick());
        // The avatar is built from the card's nickname and icon.
        portraitView3.setAvatar(content.getNick(), content.getIcon());
        phoneView.setText(content.getPhone());
    }

    @Override
    public void onBodyClick(View v) {
        super.onBodyClick(v);
        SendRequest content = message.getAttachment();
        // Besides the card's uid, the message's from is passed to the activity.
        TeamBusinessCardActivity.start(context, content.getUid(), message.getFrom());
    }
}
