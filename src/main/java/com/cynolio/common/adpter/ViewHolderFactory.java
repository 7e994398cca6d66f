/*
 * Creates holders and picks view types for a BaseRecyclerAdapter. createHolder gives each non-null
 * holder its adapter reference, and BaseRecyclerAdapter's mutators call onDataChanged before they
 * notify RecyclerView.
 */
package com.cynolio.common.adpter;

import android.view.ViewGroup;

public abstract class ViewHolderFactory<T> {
    final BaseViewHolder createHolder(BaseRecyclerAdapter<T> adapter, ViewGroup parent, int viewType) {
        BaseViewHolder holder = onCreateHolder(parent, viewType);
        if (holder != null) {
            holder.adapter = adapter;
        }
        return holder;
    }

    public abstract int getItemType(T item, int position);

    public abstract BaseViewHolder onCreateHolder(ViewGroup parent, int viewType);

    public void onDataChanged() {
    }
}
