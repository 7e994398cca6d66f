/*
 * Row for picking a team member: the member binder fills the nested team_member_info_pres view and
 * a separate image shows the pick state. onBind shows the member plainly; bindPicked also
 * highlights the query match and sets the icon.
 */
package com.cynolio.item;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.LifecycleOwner;

import com.cynolio.R;
import com.cynolio.base.search.SearchQuery;
import com.cynolio.common.adpter.ItemViewHolder;
import com.cynolio.service.entity.UserContact;

public final class TeamMemberInfoPickViewHolder extends ItemViewHolder<UserContact> {

    public ImageView pickImage;
    private final LifecycleOwner searchSource;
    private TeamMemberInfoBinder binder;

    public TeamMemberInfoPickViewHolder(ViewGroup parent, LifecycleOwner source) {
        super(parent, R.layout.item_team_member_info_pick);
        this.searchSource = source;
    }

    @Override
    public void initViews() {
        binder = new TeamMemberInfoBinder(context);
        binder.bindViews(itemView.findViewById(R.id.team_member_info_pres));
        pickImage = (ImageView) findView(R.id.picked);
    }

    @Override
    protected void onBind(UserContact userContact) {
        binder.bind(userContact);
    }

    public final void bindPicked(UserContact member, SearchQuery query, boolean checkable, boolean checked) {
        binder.bind(member,query);
        // Same three states as the team pick row: not checkable gives the not-checkable icon,
        // checked gives the checked icon, and checkable but unchecked sets resource 0 for an empty
        // image.
        pickImage.setImageResource(checkable ? (checked ? R.drawable.icon_global_checked : 0) : R.drawable.icon_pick_not_checkable);
    }

}
