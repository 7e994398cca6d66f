/*
 * Sub-adapter that shows a fixed array of feature entries as navigation rows and reports taps by
 * posting the tapped entry's id. Each entry chooses its holder from its class: IconNaviItem
 * entries use the badge holder, any other entry the plain one.
 */
package com.cynolio.team.list;

import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.MutableLiveData;

import com.cynolio.common.adpter.CompositeAdapter;
import com.cynolio.common.adpter.ItemViewHolder;
import com.cynolio.common.adpter.OnItemClickListener;
import com.cynolio.item.FeatureNaviBadgeViewHolder;
import com.cynolio.item.FeatureNaviViewHolder;
import com.cynolio.model.FeatureItem;
import com.cynolio.model.IconNaviItem;

public class SessionListAdapter extends CompositeAdapter.SubAdapter<FeatureItem, ItemViewHolder<FeatureItem>> {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    private final FeatureItem[] items;

    public SessionListAdapter(FeatureItem[] items, MutableLiveData<Integer> clickLiveData) {
        super(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                // Positions past the end of the array post nothing.
                if (items != null && position < items.length) {
                    clickLiveData.postValue(items[position].id);
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position, Object data) {
                return false;
            }
        });
        this.items = items;
    }

    @Override
    public ItemViewHolder<FeatureItem> createHolder(ViewGroup parent, int type) {
        // Type 0 gets FeatureNaviViewHolder, type 1 FeatureNaviBadgeViewHolder, anything else
        // null.
        return type == TYPE_HEADER ? new FeatureNaviViewHolder(parent) : (type == TYPE_ITEM ? new FeatureNaviBadgeViewHolder(parent) : null);
    }

    @Override
    public FeatureItem getItem(int position) {
        return items[position];
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public void onBind(ItemViewHolder holder, int position) {
        bindHolder(holder, items[position]);
    }

    @Override
    public int getItemType(int position) {
        // For an array of a plain FeatureItem followed by an IconNaviItem, the types are 0 then 1.
        return items[position] instanceof IconNaviItem ? TYPE_ITEM : TYPE_HEADER;
    }

}
