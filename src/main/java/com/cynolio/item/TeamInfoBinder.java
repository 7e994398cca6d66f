/*
 * Fills one team row's avatar, name and member count, and opens team settings when the avatar is
 * tapped. bindViews must run once first, since it looks up the three views and stores the root
 * that setVisible toggles; bind can then be called again for each team shown. The bound team is
 * kept so that a later avatar tap knows which team id to open.
 */
package com.cynolio.item;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cynolio.R;
import com.cynolio.activity.TeamSettingActivity;
import com.cynolio.base.search.SearchQuery;
import com.cynolio.helper.SpanUtils;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.viewmodel.ContactViewModel;
import com.cynolio.widget.CharacterImageView;

public final class TeamInfoBinder implements SessionItemMarker {

    public CharacterImageView avatarView;
    public TextView nameText;
    public TextView countText;
    private final Context context;
    private View rootView;
    private ContactViewModel teamService;

    private TeamInfo team;

    public TeamInfoBinder(Context context, ContactViewModel teamService) {
        this.context = context;
        this.teamService = teamService;
    }

    public final void bindViews(View view) {
        rootView = view;
        avatarView = view.findViewById(R.id.avatar);
        nameText = view.findViewById(R.id.c1);
        countText = view.findViewById(R.id.c2);
        avatarView.setOnClickListener(this::onAvatarClick);
    }

    private void onAvatarClick(View view) {
        // Taps before any bind, or after binding null, do nothing.
        if (team != null) {
            TeamSettingActivity.open(context, team.getTid());
        }
    }

    public final void setVisible(boolean visible) {
        // INVISIBLE keeps the row's space in the layout, unlike GONE.
        rootView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public final void bind(TeamInfo team) {
        bind(team, null);
    }

    public final void bind(TeamInfo team, SearchQuery query) {
        this.team = team;
        String title = team != null ? team.getName() : null;
        String avatar = team != null ? team.getIcon() : null;
        // With no team the repo is still asked for a count, using id 0L; without a service the
        // count is simply 0.
        int memberCount = teamService != null ? teamService.getTeamRepo().getMemberCount(team != null ? team.getTid() : 0L) : 0;
        // A match is looked up only when both a team and a query are present; with no match the
        // name is shown without highlighting.
        SearchQuery.ColoredRange match = team != null && query != null ? team.findMatch(query) : null;
        nameText.setText(SpanUtils.highlightMatch(context, title, 0, match, R.color.text_query_hit));
        nameText.requestLayout();
        // A member count of 12 is shown as "(12)".
        countText.setText(String.format("(%d)", memberCount));
        avatarView.setAvatar(title, avatar);
    }


}
