/*
 * A send card for a team share: a header showing an avatar and the title sits above the member
 * avatar strip.
 */
package com.cynolio.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynolio.R;
import com.cynolio.service.model.SelectionModel;
import com.cynolio.widget.CharacterImageView;

import java.util.List;
import java.util.Map;

public class TeamSendCard extends SendCardBase {
    public TeamSendCard(String title, String url, List<SelectionModel.SessionKey> members, Map<SelectionModel.SessionKey, SelectionModel.SelectionExtra> memberAvatars) {
        super(title, url, members, memberAvatars);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        // The layout must contain recycler_view for the base class, and icon and title for the
        // header.
        return inflater.inflate(R.layout.team_dialog_send_card, parent, false);
    }

    @Override
    public void bindView(View view) {
        // Builds the member strip first, then fills the header.
        super.bindView(view);
        CharacterImageView imageView = view.findViewById(R.id.icon);
        TextView textView = view.findViewById(R.id.title);
        // The title and the url go to the avatar view together, and the title also fills the text.
        imageView.setAvatar(getTitle(), getUrl());
        textView.setText(getTitle());
    }
}
