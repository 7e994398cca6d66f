/*
 * Shows a received team club with its title, icon and intro, taken from the TeamClub inside a
 * TeamClubAttachment. Tapping it opens GameWebViewActivity with that club. Both bind and
 * onBodyClick cast the attachment to TeamClubAttachment.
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

public class LeftTeamClubHolder extends BaseMessageHolder{

    public ImageView headView;
    public TextView clubNameView;
    public TextView introView;

    public LeftTeamClubHolder(ViewGroup parent, SessionViewModel callback) {
        super(parent, R.layout.im_message_left_team_club_item, callback);
    }


    @Override
    public void initViews() {
        super.initViews();
        headView = findView(R.id.img_head);
        clubNameView = findView(R.id.club_name);
        introView = findView(R.id.intro);
    }

    @Override
    protected void bind(Message2 message) {
        super.bind(message);
        // With no team club, the three views are cleared of whatever they held from the view's
        // previous message.
        TeamClub teamClub = ((TeamClubAttachment)message.getAttachment()).getTeamClub();
        if(teamClub != null) {
            clubNameView.setText(teamClub.getTitle());
            // The icon is loaded as an image through ImageLoader, unlike the avatar views in the
            // card holders.
            ImageLoader.loadImage(headView, teamClub.getIcon());
            introView.setText(teamClub.getIntro());
        } else {
            clubNameView.setText(null);
            headView.setImageDrawable(null);
            introView.setText(null);
        }
    }

    @Override
    public void onBodyClick(View view) {
        super.onBodyClick(view);
        TeamClubAttachment club = (TeamClubAttachment) message.getAttachment();
        // Reads the club from the attachment again at tap time and passes the TeamClub object to
        // the web view activity.
        GameWebViewActivity.start(context, club.getTeamClub());
    }
}
