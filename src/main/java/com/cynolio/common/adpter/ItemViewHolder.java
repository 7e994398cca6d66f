/*
 * A holder for SubAdapter rows. bindData makes the package-private setData available outside this
 * package, storing the item and calling onBind.
 */
package com.cynolio.common.adpter;

import android.view.View;
import android.view.ViewGroup;

public abstract class ItemViewHolder<T> extends BaseViewHolder<T> {
    public ItemViewHolder(ViewGroup parent, int layoutId) {
        super(parent, layoutId);
    }

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    public final void bindData(T data) {
        super.setData(data);
    }
}
