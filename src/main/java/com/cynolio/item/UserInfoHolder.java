/*
 * Renders a friend contact row. initViews attaches a UserCardBinder to the user_info_pres
 * sub-view, and both bind paths hand the contact to that binder, with or without a search query.
 * initViews must run before either bind path, since it creates the binder they use.
 */
package com.cynolio.item;

import android.view.ViewGroup;

import com.cynolio.R;
import com.cynolio.base.search.SearchQuery;
import com.cynolio.common.adpter.ItemViewHolder;
import com.cynolio.service.entity.FriendContact;

public final class UserInfoHolder extends ItemViewHolder {

    private final androidx.lifecycle.LifecycleOwner lifecycleOwner;

    private UserCardBinder presenceHolder;

    public UserInfoHolder(ViewGroup parent, androidx.lifecycle.LifecycleOwner owner) {
        super(parent, R.layout.item_user_info);
        this.lifecycleOwner = owner;
    }

    @Override
    protected void onBind(Object object) {
        FriendContact user = (FriendContact) object;
        bindUser(user);
    }

    @Override
    public void initViews() {
        presenceHolder = new UserCardBinder(context);
        presenceHolder.bindViews(itemView.findViewById(R.id.user_info_pres));
    }

    protected void bindUser(FriendContact user) {
        presenceHolder.bind(user);
    }

    /**
     * Entry point for search results: onBind never supplies a query, so callers with a query call
     * this method directly.
     */
    public final void bindUserWithQuery(FriendContact user, SearchQuery query) {

        presenceHolder.bind(user, query);
    }
}
