/*
 * Shows starred friends as a sectioned list of UserInfoHolder rows. Alongside them sits a
 * sub-adapter built from the feature items and a count LiveData. A footer formats the count with
 * R.string.fragment_friends_count. Rows are bound with the item and the active SearchQuery, and
 * the "*" text is shown as a fixed label.
 */
package com.cynolio.adapter;

import android.view.ViewGroup;

import com.cynolio.R;
import com.cynolio.adapter.base.SectionListAdapter;
import com.cynolio.adapter.base.SectionListAdapter.BaseRecyclerDelegate;
import com.cynolio.base.search.SearchQuery;
import com.cynolio.common.adpter.CompositeAdapter.SubAdapter;
import com.cynolio.common.adpter.ItemViewHolder;
import com.cynolio.common.adpter.OnItemClickListener;
import com.cynolio.item.UserInfoHolder;
import com.cynolio.team.list.SessionListAdapter;
import com.cynolio.team.list.SessionCountViewHolder;
import com.cynolio.model.FeatureItem;
import com.cynolio.service.entity.FriendContact;

public class StarredFriendsAdapter extends SectionListAdapter<FriendContact> {

    public StarredFriendsAdapter(androidx.lifecycle.LifecycleOwner lifecycleOwner,
                                 androidx.lifecycle.MutableLiveData<Void> searchSource,
                                 FeatureItem[] featureItems,
                                 androidx.lifecycle.MutableLiveData<Integer> countSource,
                                 OnItemClickListener clickListener) {
        // This SessionListAdapter is the one imported from com.cynolio.team.list, not the
        // same-named class in this package.
        super(createStarredDelegate(lifecycleOwner, clickListener), new SubAdapter[]{
                new SessionListAdapter(featureItems, countSource)
        }, null);
    }

    private static BaseRecyclerDelegate<FriendContact> createStarredDelegate(androidx.lifecycle.LifecycleOwner lifecycleOwner, OnItemClickListener clickListener) {
        return new BaseRecyclerDelegate<FriendContact>(true, clickListener, false) {

            @Override
            protected ItemViewHolder<FriendContact> createItemHolder(ViewGroup parent) {
                // Each row holder receives the lifecycle owner given to the constructor.
                return new UserInfoHolder(parent, lifecycleOwner);
            }

            @Override
            protected void bindItem(ItemViewHolder<FriendContact> holder, int position, FriendContact item, SearchQuery query) {
                ((UserInfoHolder) holder).bindUserWithQuery(item, query);
            }

            @Override
            protected String formatText(String text) {
                // "*" is shown as the fixed label 星标好友 (starred friends); any other text goes to
                // the base formatting.
                if ("*".equals(text)) {
                    return  "星标好友";
                }
                return super.formatText(text);
            }

            @Override
            protected ItemViewHolder<Integer> createFooterHolder(ViewGroup parent) {
                // The footer is bound with an Integer count formatted through
                // R.string.fragment_friends_count.
                return new SessionCountViewHolder(parent, R.string.fragment_friends_count);
            }
        };
    }
}
