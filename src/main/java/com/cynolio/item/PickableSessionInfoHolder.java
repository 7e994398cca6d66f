/*
 * Renders a SessionItem row in a pick list. A friend or team section is shown through its binder,
 * and a single picked icon reflects the selection model's view of that entry. initViews creates
 * the binders and pickedView before onBind is used. bindItem then asks the matching ChangeChecker
 * whether sessionService rejects or accepts the friend or team, and chooses one of three icon
 * states from the answer.
 */
package com.cynolio.item;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.cynolio.R;
import com.cynolio.common.adpter.ItemViewHolder;
import com.cynolio.model.ChangeChecker;
import com.cynolio.service.entity.FriendContact;
import com.cynolio.service.entity.SessionItem;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.model.SelectionModel;
import com.cynolio.service.viewmodel.ContactViewModel;

public final class PickableSessionInfoHolder extends ItemViewHolder {

    private ContactViewModel userDataSource;
    private final SelectionModel sessionService;
    /**
     * Each checker is queried with sessionService: rejects decides the not-checkable icon, and
     * accepts decides the checked icon.
     */
    private final ChangeChecker<FriendContact> userPickState;
    private final ChangeChecker<TeamInfo> teamPickState;

    private SessionItemBinder userInfoHolder;
    private TeamInfoBinder teamInfoHolder;

    public ImageView pickedView;

    public PickableSessionInfoHolder(ViewGroup parent, ContactViewModel userDataSource,
                                     SelectionModel sessionService, ChangeChecker<FriendContact> userPickState,
                                     ChangeChecker<TeamInfo> teamPickState) {
        super(parent, R.layout.item_recent_session_info);
        this.userDataSource = userDataSource;
        this.sessionService = sessionService;
        this.userPickState = userPickState;
        this.teamPickState = teamPickState;
    }

    @Override
    protected void onBind(Object object) {
        bindItem((SessionItem) object);
    }

    @Override
    public void initViews() {

        userInfoHolder = new SessionItemBinder(context);
        userInfoHolder.bindView(itemView.findViewById(R.id.user_info_pres));

        teamInfoHolder = new TeamInfoBinder(context, userDataSource);
        teamInfoHolder.bindViews(itemView.findViewById(R.id.team_info_pres));

        pickedView = (ImageView) findView(R.id.picked);
    }

    protected void bindItem(SessionItem data) {
        FriendContact friendItem = data.getFriend();
        // Visibility is reset on every bind because recycled rows may have shown the other kind of
        // entry.
        userInfoHolder.setVisible(friendItem != null);
        if (friendItem != null) {
            userInfoHolder.bind(friendItem, data.recentContact);
            // For example, if the model neither rejects nor accepts the friend, choose is true and
            // cancelable is false, so the icon is cleared with 0.
            boolean choose = !userPickState.rejects(sessionService, friendItem);
            boolean cancelable = userPickState.accepts(sessionService, friendItem);
            // A row the model rejects shows the not-checkable icon; an accepted (picked) row shows
            // checked; any other row clears the image with 0.
            pickedView.setImageResource(choose ? cancelable ? R.drawable.icon_global_checked : 0 : R.drawable.icon_pick_not_checkable);
        }

        TeamInfo team = data.getTeam();
        teamInfoHolder.setVisible(team != null);
        // When an item carries both a friend and a team, this block runs last, so the team's state
        // decides the shared pickedView icon.
        if (team != null) {
            teamInfoHolder.bind(team);
            boolean choose = !teamPickState.rejects(sessionService, team);
            boolean cancelable = teamPickState.accepts(sessionService, team);
            pickedView.setImageResource(choose ? cancelable ? R.drawable.icon_global_checked : 0 : R.drawable.icon_pick_not_checkable);
        }
    }

}
