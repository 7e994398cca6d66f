/*
 * Fills the name and avatar of a contact row inside a view it does not own. bindView must run
 * first to attach the row and look up its avatar and l1 views; bind and setVisible then act on
 * them. bindWithHighlight colours the query hit in the name and adds the secret_icon drawable when
 * the recent session type is SC.
 */
package com.cynolio.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cynolio.R;
import com.cynolio.base.search.SearchQuery;
import com.cynolio.helper.SpanUtils;
import com.cynolio.service.entity.FriendContact;
import com.cynolio.service.entity.RecentContact;
import com.cynolio.service.entity.msg.SessionType;
import com.cynolio.widget.CharacterImageView;

/**
 * 联系人 item 模板, 统一设置名字/秘聊等状态和头像
 */
public final class SessionItemBinder implements SessionItemMarker {

    private final Context context;
    public TextView nameText;
    public CharacterImageView avatar;
    private View view;

    public SessionItemBinder(Context context) {
        this.context = context;
    }

    public final void bindView(View view) {
        this.view = view;
        avatar = view.findViewById(R.id.avatar);
        nameText = view.findViewById(R.id.l1);
    }

    public final void setVisible(boolean visible) {
        // Uses INVISIBLE rather than GONE, so the row keeps its space in the layout.
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public final void bind(FriendContact contact, RecentContact msg) {
        bindWithHighlight(contact, null, msg);
    }

    public final void bindWithHighlight(FriendContact contact, SearchQuery query, RecentContact msg) {
        String name = null;
        String phone = null;
        if (contact != null) {
            name = contact.getPreferredName();
        }
        if (contact != null) {
            phone = contact.getMobile();
        }

        // When findMatch gives a range, its coloured text replaces the plain name. With a null
        // contact or query the plain name is shown, and that name is null for a null contact.
        SearchQuery.ColoredRange range = contact != null && query != null ? contact.findMatch(query) : null;
        if (range != null) {
            nameText.setText(SpanUtils.colorRange(context, range, R.color.text_query_hit));
        } else {
            nameText.setText(name);
        }

        // Compared by enum name, so getSessionType must hold exactly "SC". The else branch clears
        // an icon a recycled row might still show.
        if (msg != null && TextUtils.equals(msg.getSessionType(), SessionType.SC.name())) {
            nameText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.secret_icon, 0, 0, 0);
        } else {
            nameText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }
        // The avatar gets the name and the mobile number; both are null when contact is null.
        avatar.setAvatar(name, phone);
    }
}
