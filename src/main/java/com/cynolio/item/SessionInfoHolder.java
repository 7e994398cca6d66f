/*
 * Renders a SessionItem as a friend section or a team section in the item_recent_session_info
 * layout. initViews attaches a SessionItemBinder and a TeamInfoBinder to their sub-views, and
 * onBind casts the item and shows whichever sections it carries. Both, one or neither section can
 * be visible, depending on which entities are present.
 */
package com.cynolio.item;

import android.view.ViewGroup;

import com.cynolio.R;
import com.cynolio.common.adpter.ItemViewHolder;
import com.cynolio.service.entity.FriendContact;
import com.cynolio.service.entity.SessionItem;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.viewmodel.ContactViewModel;

public final class SessionInfoHolder extends ItemViewHolder {

    private ContactViewModel dataSource;

    private SessionItemBinder userInfoHolder;
    private TeamInfoBinder teamInfoHolder;

    public SessionInfoHolder(ViewGroup parent, ContactViewModel dataSource) {
        super(parent, R.layout.item_recent_session_info);
        this.dataSource = dataSource;
    }

    @Override
    protected void onBind(Object object) {
        bindItem((SessionItem) object);
    }

    @Override
    public void initViews() {

        userInfoHolder = new SessionItemBinder(context);
        userInfoHolder.bindView(itemView.findViewById(R.id.user_info_pres));

        // The team binder receives the ContactViewModel supplied at construction.
        teamInfoHolder = new TeamInfoBinder(context, dataSource);
        teamInfoHolder.bindViews(itemView.findViewById(R.id.team_info_pres));
    }

    protected void bindItem(SessionItem data) {
        FriendContact friendItem = data.getFriend();
        // Visibility is reset on every bind because the holder is recycled across items of either
        // kind.
        userInfoHolder.setVisible(friendItem != null);
        if (friendItem != null) {
            userInfoHolder.bind(friendItem, data.recentContact);
        }

        TeamInfo team = data.getTeam();
        teamInfoHolder.setVisible(team != null);
        if (team != null) {
            teamInfoHolder.bind(team);
        }
    }
}
