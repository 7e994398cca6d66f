/*
 * Row for picking a team: the shared team binder fills the nested team_info_pres view, and a
 * separate image shows the pick state. onBind shows the team without highlighting, while
 * bindPicked also highlights the query match and sets the pick icon.
 */
package com.cynolio.item;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.LifecycleOwner;

import com.cynolio.R;
import com.cynolio.base.search.SearchQuery;
import com.cynolio.common.adpter.ItemViewHolder;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.viewmodel.ContactViewModel;

public final class TeamInfoPickViewHolder extends ItemViewHolder<TeamInfo> {

    public ImageView pickImage;
    private TeamInfoBinder binder;
    private ContactViewModel teamService;


    public TeamInfoPickViewHolder(ViewGroup parent, LifecycleOwner owner, ContactViewModel teamService) {
        super(parent, R.layout.item_team_info_pick);
        this.teamService = teamService;
    }

    @Override
    public void initViews() {
        pickImage = findView(R.id.picked);
        binder = new TeamInfoBinder(context, teamService);
        binder.bindViews(itemView.findViewById(R.id.team_info_pres));
    }

    @Override
    protected void onBind(TeamInfo team) {
        binder.bind(team);
    }

    public final void bindPicked(TeamInfo team, SearchQuery query, boolean checkable, boolean checked) {
        binder.bind(team, query);
        // Not checkable shows the not-checkable icon; checkable and checked shows the checked
        // icon; checkable but unchecked sets resource 0, which leaves the image empty.
        pickImage.setImageResource(checkable ? (checked ? R.drawable.icon_global_checked : 0) : R.drawable.icon_pick_not_checkable);
    }

}
