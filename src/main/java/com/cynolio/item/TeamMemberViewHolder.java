/*
 * Simplest member row: on each bind it shows the member's preferred name and builds the avatar
 * from that name and the mobile number. Unlike the item-package rows, it extends BaseViewHolder
 * rather than ItemViewHolder.
 */
package com.cynolio.item;

import android.view.ViewGroup;
import android.widget.TextView;

import com.cynolio.R;
import com.cynolio.common.adpter.BaseViewHolder;
import com.cynolio.service.entity.UserContact;
import com.cynolio.widget.CharacterImageView;

public class TeamMemberViewHolder extends BaseViewHolder<UserContact> {

    private CharacterImageView headerImage;
    private TextView nameText;

    public TeamMemberViewHolder(ViewGroup parent) {
        super(parent, R.layout.im_team_member_item);
    }

    @Override
    public void initViews() {
        headerImage = itemView.findViewById(R.id.imageViewHeader);
        nameText = itemView.findViewById(R.id.textViewName);
    }

    @Override
    protected void onBind(UserContact member) {
        nameText.setText(member.getPreferredName());
        headerImage.setAvatar(member.getPreferredName(),member.getMobile());
    }

}
