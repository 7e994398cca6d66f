/*
 * Search result row for a team, where the whole item view is handed to the team binder rather than
 * a nested child. onBind and bindSearch both go through applySearch; onBind passes no query, so
 * only bindSearch highlights the matched part of the name.
 */
package com.cynolio.item;

import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import com.cynolio.R;
import com.cynolio.base.search.SearchQuery;
import com.cynolio.common.adpter.ItemViewHolder;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.viewmodel.ContactViewModel;

public final class TeamInfoSearchViewHolder extends ItemViewHolder<TeamInfo> {


    private final LifecycleOwner searchSource;
    private final ContactViewModel teamService;
    private TeamInfoBinder binder;

    public TeamInfoSearchViewHolder(ViewGroup parent, LifecycleOwner source, ContactViewModel teamService) {
        super(parent, R.layout.item_team_info_search);
        this.searchSource = source;
        this.teamService = teamService;
    }

    @Override
    public void initViews() {
        binder = new TeamInfoBinder(context, teamService);
        binder.bindViews(itemView);
    }

    @Override
    protected void onBind(TeamInfo team) {
        applySearch(team, null);
    }


    public final void bindSearch(TeamInfo team, SearchQuery query) {
        applySearch(team, query);
    }

    private void applySearch(TeamInfo team, SearchQuery query) {
        binder.bind(team, query);
    }
}
