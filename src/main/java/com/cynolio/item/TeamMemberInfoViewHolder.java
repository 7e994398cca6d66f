/*
 * Member row that hands its nested team_member_info_pres view to the member binder. onBind and
 * bindSearch both call the binder's one-argument bind, so the name is shown without search
 * highlighting in either case.
 */
package com.cynolio.item;

import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import com.cynolio.R;
import com.cynolio.base.search.SearchQuery;
import com.cynolio.common.adpter.ItemViewHolder;
import com.cynolio.service.entity.UserContact;

public final class TeamMemberInfoViewHolder extends ItemViewHolder<UserContact> {

    private final LifecycleOwner searchSource;
    private TeamMemberInfoBinder binder;

    public TeamMemberInfoViewHolder(ViewGroup parent, LifecycleOwner source) {
        super(parent, R.layout.item_team_member_info);
        this.searchSource = source;
    }

    @Override
    public void initViews() {
        binder = new TeamMemberInfoBinder(context);
        binder.bindViews(itemView.findViewById(R.id.team_member_info_pres));
    }

    @Override
    protected void onBind(UserContact userContact) {
        binder.bind(userContact);
    }

    public final void bindSearch(UserContact member, SearchQuery query) {
        binder.bind(member);
    }

}
