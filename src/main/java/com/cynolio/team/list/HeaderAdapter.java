/*
 * Sub-adapter that always contributes exactly one non-clickable header row showing a fixed title.
 * onBind passes the title straight to the holder, so getItem's null return is not what the row
 * displays; a null or empty title shows as blank text.
 */
package com.cynolio.team.list;

import android.view.ViewGroup;

import com.cynolio.common.adpter.CompositeAdapter;
import com.cynolio.common.adpter.ItemViewHolder;

public class HeaderAdapter extends CompositeAdapter.SubAdapter<String, ItemViewHolder<String>> {

    private static final int TYPE_HEADER = 0;

    private final String title;

    public HeaderAdapter(String title) {
        this.title = title;
    }

    @Override
    public ItemViewHolder<String> createHolder(ViewGroup parent, int type) {
        return type == TYPE_HEADER ? new SessionHeaderViewHolder(parent) : null;
    }

    @Override
    public void onBind(ItemViewHolder holder, int position) {
        holder.bindData(title);
    }

    @Override
    public String getItem(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public int getItemType(int position) {
        return position == 0 ? TYPE_HEADER : -1;
    }

}
