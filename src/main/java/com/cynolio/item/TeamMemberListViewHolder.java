/*
 * Member list row showing name, avatar, a mute notice and a role tag. onBind fills name, avatar
 * and mute notice; bindMemberWithRole fills the same three and then shows or hides the role tag,
 * which onBind leaves untouched. Both read userBrief directly, so it must be non-null when either
 * runs.
 */
package com.cynolio.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynolio.R;
import com.cynolio.base.search.SearchQuery;
import com.cynolio.common.adpter.ItemViewHolder;
import com.cynolio.service.entity.UserContact;
import com.cynolio.widget.CharacterImageView;

public class TeamMemberListViewHolder extends ItemViewHolder<UserContact> {

    private CharacterImageView headerImage;
    private TextView nameText, muteTips;
    private TextView adminTag;

    public TeamMemberListViewHolder(ViewGroup parent) {
        super(parent, R.layout.im_team_member_list_item);
    }

    @Override
    public void initViews() {
        headerImage = (CharacterImageView) itemView.findViewById(R.id.imageViewHeader);
        nameText = (TextView) itemView.findViewById(R.id.textViewName);
        muteTips = (TextView) itemView.findViewById(R.id.mute_tips);
        adminTag = (TextView) itemView.findViewById(R.id.team_admin);
    }

    @Override
    protected void onBind(UserContact member) {
        nameText.setText(member.getPreferredName());
        headerImage.setAvatar(member.getPreferredName(), member.getMobile());
        long curTimeMills = System.currentTimeMillis();
        // The mute time is compared with currentTimeMillis, so it is a deadline in epoch
        // milliseconds; a value of 0 or any past time hides the notice.
        long mute_expire = member.userBrief.getMuteTime();
        muteTips.setVisibility(curTimeMills < mute_expire ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the same fields as onBind and also sets the role tag.
     */
    public void bindMemberWithRole(UserContact member, SearchQuery queryText) {
        nameText.setText(member.getPreferredName());
        headerImage.setAvatar(member.getPreferredName(), member.getMobile());

        long curTimeMills = System.currentTimeMillis();
        long mute_expire = member.userBrief.getMuteTime();
        muteTips.setVisibility(curTimeMills < mute_expire ? View.VISIBLE : View.GONE);

        // Type 0 shows the owner label, type 2 the manager label, and every other type hides the
        // tag.
        if (member.userBrief.getType() == 0) {
            adminTag.setVisibility(View.VISIBLE);
            adminTag.setText(R.string.team_owner);
        } else if (member.userBrief.getType() == 2) {
            adminTag.setVisibility(View.VISIBLE);
            adminTag.setText(R.string.team_manager);
        } else {
            adminTag.setVisibility(View.GONE);
        }

    }
}
