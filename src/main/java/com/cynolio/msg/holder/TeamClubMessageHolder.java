/*
 * Shows a sent team-club message. bind reads the TeamClub from the attachment and fills its title,
 * icon and intro, clearing all three when it is absent. A body click opens GameWebViewActivity
 * with that TeamClub.
 */
package com.cynolio.msg.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynolio.ImageLoader;
import com.cynolio.R;
import com.cynolio.activity.GameWebViewActivity;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.TeamClub;
import com.cynolio.service.entity.attach.TeamClubAttachment;
import com.cynolio.service.viewmodel.SessionViewModel;

public class TeamClubMessageHolder extends OwnMessageHolder {

    public ImageView headView;
    public TextView clubNameView;
    public TextView introView;

    public TeamClubMessageHolder(ViewGroup root, SessionViewModel callback) {
        super(root, R.layout.im_message_right_team_club_item, callback);
    }

    @Override
    public void initViews() {
        super.initViews();
        headView = findView(R.id.img_head);
        clubNameView = findView(R.id.club_name);
        introView = findView(R.id.intro);
    }

    @Override
    protected void bind(Message2 item) {
        super.bind(item);

        TeamClubAttachment messageContent = item.getAttachment();
        // The attachment itself is used as is; only the nested TeamClub is checked for null.
        TeamClub clubContent = messageContent.getTeamClub();
        // Without a TeamClub, the name, icon and intro views are cleared.
        if (clubContent != null) {
            clubNameView.setText(clubContent.getTitle());
            ImageLoader.loadImage(headView, clubContent.getIcon());
            introView.setText(clubContent.getIntro());
        } else {
            // Clearing matters because holders are reused, so a row could otherwise keep the
            // previous club's text and image.
            clubNameView.setText(null);
            headView.setImageDrawable(null);
            introView.setText(null);
        }
    }

    @Override
    public void onBodyClick(View v) {
        super.onBodyClick(v);
        TeamClubAttachment content = message.getAttachment();
        // The TeamClub is passed as read from the attachment, including when it is null.
        GameWebViewActivity.start(context, content.getTeamClub());
    }
}
