/*
 * Plain team row that hands its nested team_info_pres view to the team binder. onBind shows the
 * team as-is, and bindTeam does the same while also highlighting any part of the name that matches
 * the query.
 */
package com.cynolio.item;

import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import com.cynolio.R;
import com.cynolio.base.search.SearchQuery;
import com.cynolio.common.adpter.ItemViewHolder;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.viewmodel.ContactViewModel;

public final class TeamInfoViewHolder extends ItemViewHolder<TeamInfo> {

    private TeamInfoBinder binder;
    private ContactViewModel teamService;

    public TeamInfoViewHolder(ViewGroup parent, LifecycleOwner owner, ContactViewModel teamService) {
        super(parent, R.layout.item_team_info);
        this.teamService = teamService;
    }

    @Override
    public void initViews() {
        binder = new TeamInfoBinder(context, teamService);
        binder.bindViews(itemView.findViewById(R.id.team_info_pres));
    }

    @Override
    protected void onBind(TeamInfo team) {
        binder.bind(team);
    }

    public final void bindTeam(TeamInfo team, SearchQuery query) {
        binder.bind(team, query);
    }

}
