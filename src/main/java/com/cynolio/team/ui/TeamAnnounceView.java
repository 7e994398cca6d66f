/*
 * Binds a team's announcement to a bar view and may open the announcement dialog on its own. setup
 * must run before update, since update uses the root view, text view and service that setup
 * stores. update shows the bar only when the team has bit 4 set. It can auto-open the dialog only
 * during its first call, and only when the stored read date differs from the announcement's date
 * and the current user is not the author. Tapping the text opens the same dialog for the last team
 * passed in.
 */
package com.cynolio.team.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cynolio.R;
import com.cynolio.activity.TeamAnnounceDialogActivity;
import com.cynolio.service.entity.Announcement;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.viewmodel.ContactViewModel;

public class TeamAnnounceView {

    private View rootView;
    private TextView announceText;
    private TeamInfo team;
    private ContactViewModel messageService;
    /**
     * Set after the first update call whatever happened there, so later updates never auto-open
     * the dialog.
     */
    private boolean shown;

    public void setup(ContactViewModel service, View createView){
        messageService = service;
        rootView = createView;
        announceText = createView.findViewById(R.id.team_message_announce_text);
        announceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until update has received a non-null team.
                if (team == null) {
                    return;
                }
                TeamAnnounceDialogActivity.start(v.getContext(), team.getAnnouncement());
            }
        });
    }

    public void update(TeamInfo teamInfo, long userId){
       
        if(null == teamInfo) {
            return;
        }
        Context context = rootView.getContext();
        team = teamInfo;
        long teamId = teamInfo.getTid();
        // This one bit decides both the bar's visibility and whether the dialog may auto-open.
        boolean isHasAuthority = teamInfo.hasBit(4);

        rootView.setVisibility(isHasAuthority ? View.VISIBLE : View.GONE);

        Announcement announcement = teamInfo.getAnnouncement();
        // The announcement is assumed non-null here.
        announceText.setText(TextUtils.isEmpty(announcement.getContent()) ? rootView.getContext().getString(R.string.no_set_team_announce) : announcement.getContent());

        // Pops up a new announcement once, unless the current user wrote it
        String readClickAnnounce = messageService.getSettingsRepo().getTeamAnnounceDate(teamId);
        String latestClickAnnounce = announcement.getDate();
        if (!TextUtils.equals(readClickAnnounce, latestClickAnnounce) && announcement.getAuthor() != userId && !shown) {
            if(isHasAuthority && !TextUtils.isEmpty(teamInfo.getAnnouncementContent())){
                TeamAnnounceDialogActivity.start(context, teamInfo.getAnnouncement());
                // Saving the date marks the announcement as read, so a later instance with the
                // same date will not open it again. Nothing is saved when the dialog is not
                // opened.
                messageService.getSettingsRepo().saveTeamAnnounceDate(teamId, latestClickAnnounce);
            }
        }
        shown = true;
    }
}
