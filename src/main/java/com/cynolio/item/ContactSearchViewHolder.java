/*
 * Binds a search result row for picking a phone contact: the name with the query hit coloured, an
 * avatar, the mobile number and an "added" marker. bind picks one of two paths by
 * SearchCandidate.hasUserId. Address-book-only entries show the contact's own name, while entries
 * linked to a user go through a fallback name chain. onBind and bindItem reach bind without a
 * query.
 */
package com.cynolio.item;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynolio.R;
import com.cynolio.base.search.SearchQuery;
import com.cynolio.common.adpter.ItemViewHolder;
import com.cynolio.helper.SpanUtils;
import com.cynolio.service.entity.AddressBook;
import com.cynolio.service.entity.FriendInfo;
import com.cynolio.service.entity.UserInfo;
import com.cynolio.service.model.SearchCandidate;
import com.cynolio.service.viewmodel.FriendViewModel;
import com.cynolio.widget.CharacterImageView;

/**
 * 选择手机通讯录联系人
 */
public final class ContactSearchViewHolder extends ItemViewHolder {

	private final androidx.lifecycle.LifecycleOwner lifecycleOwner;
	private final FriendViewModel dataSource;
	public TextView nameText;
	public TextView subtitleText;
	public CharacterImageView avatar;
	public View addedIndicator;

	@Override
	protected void onBind(Object item) {
		bindItem((SearchCandidate) item);
	}

	public ContactSearchViewHolder(ViewGroup parent, androidx.lifecycle.LifecycleOwner lifecycleOwner, FriendViewModel dataSource) {
		super(parent, R.layout.item_addr_book_info_act);
		this.lifecycleOwner = lifecycleOwner;
		this.dataSource = dataSource;
	}

	@Override
	public void initViews() {
		avatar = (CharacterImageView) findView(R.id.avatar);
		nameText = (TextView) findView(R.id.l1);
		subtitleText = (TextView) findView(R.id.l2);
		addedIndicator = findView(R.id.added);
	}

	protected void bindItem(SearchCandidate item) {
		bind(item, null);
	}

	/**
	 * A null item leaves the views as they were. Items with a user id take the fallback name
	 * chain in bindSearch. Others show the address-book name.
	 */
	public final void bind(SearchCandidate item, SearchQuery query) {
		if (item != null) {
			boolean hasUserId = item.hasUserId();
			SearchQuery.ColoredRange weight = query != null ? item.findMatch(query) : null;
			if (hasUserId) {
				bindSearch(item, weight);
			} else {
				bindNormal(item, weight);
			}
		}
		// The added marker uses the same hasUserId test that picked the bind path above.
		if (item != null) {
			updateAddedState(item);
		}
	}

	/**
	 * Address-book-only path: name and mobile both come from the AddressBook, and the avatar gets
	 * a null icon.
	 */
	private void bindNormal(SearchCandidate item, SearchQuery.ColoredRange weight) {
		AddressBook contact = item.getAddressBook();

		String nickname = contact.getName();
		nameText.setText(SpanUtils.highlightMatch(
			context,
			nickname,
			0,
			weight,
			R.color.text_query_hit
		));

		avatar.setAvatar(nickname, null);

		String mobile = contact.getMobile();
		subtitleText.setText(mobile);
	}

	/**
	 * The name falls back in this order: friend alias, user nickname, address-book name. For
	 * example, no friend and a user with nick "Ann" shows "Ann". The mobile always comes from the
	 * address book, so getAddressBook must be non-null on this path too.
	 */
	private void bindSearch(SearchCandidate item, SearchQuery.ColoredRange weight) {
		FriendInfo friend = item.getFriend();
		UserInfo user = item.getUser();

		String alias = null;
		if (friend != null) {
			alias = friend.getAlias();
		}
		if (TextUtils.isEmpty(alias) && user != null) {
			alias = user.getNick();
		}
		if (TextUtils.isEmpty(alias)) {
			AddressBook contact = item.getAddressBook();
			alias = contact.getName();
		}

		nameText.setText(SpanUtils.highlightMatch(
				context,
				alias,
				0,
				weight,
			R.color.text_query_hit
				));

		// The user's icon is passed only when a user is present; otherwise null.
		String icon = user != null ? user.getIcon() : null;
		avatar.setAvatar(alias, icon);
		subtitleText.setText(item.getAddressBook().getMobile());
	}

	/**
	 * Called on every non-null bind, so a recycled row never keeps the previous item's marker.
	 */
	private void updateAddedState(SearchCandidate item) {
		if (item.hasUserId()) {
			addedIndicator.setVisibility(View.VISIBLE);
		} else {
			addedIndicator.setVisibility(View.GONE);
		}
	}
}
