/*
 * Fills a member row's avatar and name, with optional highlighting of a search match. bindViews
 * must run first to look up both views; bind can then be called for each member shown.
 */
package com.cynolio.item;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cynolio.R;
import com.cynolio.base.search.SearchQuery;
import com.cynolio.helper.SpanUtils;
import com.cynolio.service.entity.UserContact;
import com.cynolio.widget.CharacterImageView;

public final class TeamMemberInfoBinder implements SessionItemMarker {

    public CharacterImageView avatarView;
    public TextView nameText;
    private final Context context;

    public TeamMemberInfoBinder(Context context) {
        this.context = context;
    }

    public final void bindViews(View view) {
        avatarView = view.findViewById(R.id.avatar);
        nameText = view.findViewById(R.id.l1);
    }

    public final void bind(UserContact contact) {
        bind(contact, null);
    }

    public final void bind(UserContact contact, SearchQuery query) {
        // A null contact leads to a null name and null avatar arguments.
        String contactDisplayName = contact != null ? contact.getPreferredName() : null;
        // user id -1 stands for "everyone"
        if (contact != null && contact.getUserId() == -1) {
            // This row gets a fixed label as its name and the letter "A" for its avatar, with no
            // second avatar argument.
            contactDisplayName = "所有人";
            String avatar = null;
            avatarView.setAvatar("A", avatar);
        } else {
            String mobileNumber = contact != null ? contact.getMobile() : null;
            avatarView.setAvatar(contactDisplayName, mobileNumber);
        }

        // When a match exists, the shown text comes from the match itself through colorRange
        // rather than from contactDisplayName, so the fixed label of the -1 row is replaced as
        // well.
        SearchQuery.ColoredRange match = contact != null && query != null ? contact.findMatch(query) : null;
        if (match != null) {
            nameText.setText(SpanUtils.colorRange(context, match, R.color.text_query_hit));
        } else {
            nameText.setText(contactDisplayName);
        }
    }

}
