/*
 * Row in a contact picker. A UserCardBinder fills the embedded user_info_pres card, and a pick
 * icon shows the selection state.
 */
package com.cynolio.item;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.cynolio.R;
import com.cynolio.base.search.SearchQuery;
import com.cynolio.common.adpter.ItemViewHolder;
import com.cynolio.service.entity.FriendContact;

/**
 * 选择通讯录联系人
 */
public final class UserInfoPickViewHolder extends ItemViewHolder {

	private final androidx.lifecycle.LifecycleOwner lifecycleOwner;
	private UserCardBinder cardBinder;
	public ImageView pickedIcon;

	@Override
	protected void onBind(Object item) {
		bindItem((FriendContact) item);
	}

	public UserInfoPickViewHolder(ViewGroup parent, androidx.lifecycle.LifecycleOwner lifecycleOwner) {
		super(parent, R.layout.item_user_info_pick);
		this.lifecycleOwner = lifecycleOwner;
	}

	@Override
	public void initViews() {
		pickedIcon = (ImageView) findView(R.id.picked);
		// The binder is created here because it needs the inflated itemView; bindItem and bind
		// both rely on it.
		cardBinder = new UserCardBinder(context);
		cardBinder.bindViews(itemView.findViewById(R.id.user_info_pres));
	}

	protected void bindItem(FriendContact item) {
		cardBinder.bind(item);
	}

	public final void bind(FriendContact item, SearchQuery query, boolean isMultiChoice, boolean isCheck) {
		cardBinder.bind(item, query);
		// In multi choice the checked icon shows when checked, and 0 clears the image when not. In
		// single choice it is always the not-checkable icon, so isMultiChoice false with isCheck
		// true still shows icon_pick_not_checkable.
		pickedIcon.setImageResource(isMultiChoice ? (isCheck ? R.drawable.icon_global_checked : 0) : R.drawable.icon_pick_not_checkable);
	}
}
