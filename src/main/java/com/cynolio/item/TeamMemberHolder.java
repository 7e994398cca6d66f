/*
 * Minimal RecyclerView holder that looks up a member's avatar and name views once, in the
 * constructor, so the adapter using it can fill them directly.
 */
package com.cynolio.item;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cynolio.R;
import com.cynolio.widget.CharacterImageView;
import com.cynolio.widget.HighLightTextView;

public class TeamMemberHolder extends RecyclerView.ViewHolder {
    public CharacterImageView headView;
    public HighLightTextView nameText;

    public TeamMemberHolder(View itemView) {
        super(itemView);
        headView = itemView.findViewById(R.id.team_member_head_view);
        nameText = itemView.findViewById(R.id.team_member_name);
    }

}
