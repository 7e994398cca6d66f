/*
 * Fills the name and avatar of a contact card and opens the contact's business card when the
 * avatar is tapped. bindViews must run once before bind. Each bind stores the contact, so the
 * click handler set in bindViews always uses the latest one.
 */
package com.cynolio.item;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cynolio.R;
import com.cynolio.activity.BusinessCardActivity;
import com.cynolio.base.search.SearchQuery;
import com.cynolio.helper.SpanUtils;
import com.cynolio.service.entity.FriendContact;
import com.cynolio.widget.CharacterImageView;

public final class UserCardBinder implements SessionItemMarker {

	private final Context context;
	public TextView nameText;
	public CharacterImageView avatar;
	private FriendContact contact;

	public UserCardBinder(Context context) {
		this.context = context;
	}

	public final void bindViews(View view) {
		avatar = view.findViewById(R.id.avatar);
		nameText = view.findViewById(R.id.l1);
		avatar.setOnClickListener(this::onAvatarClick);
	}

	private void onAvatarClick(View v) {
		// A tap before any bind, or after binding null, does nothing.
		if (contact != null)
			BusinessCardActivity.start(context, contact.getFriendId());
	}

	public final void bind(FriendContact item) {
		bind(item, null);
	}

	public final void bind(FriendContact item, SearchQuery query) {
		this.contact = item;

		String name = null;
		String phone = null;
		if (item != null) {
			name = item.getPreferredName();
		}
		if (item != null) {
			phone = item.getMobile();
		}

		// The coloured match range replaces the plain name only when a query is given and
		// findMatch finds a hit.
		SearchQuery.ColoredRange range = item != null && query != null ? item.findMatch(query) : null;
		if (range != null) {
			nameText.setText(SpanUtils.colorRange(context, range, R.color.text_query_hit));
		} else {
			nameText.setText(name);
		}

		avatar.setAvatar(name, phone);
	}
}
