/*
 * Item click callback whose long-click method returns whether the long click was consumed.
 */
package com.cynolio.common.adpter;

import android.view.View;

public interface OnItemClickListener<T> {
    void onItemClick(View view, int position, T data);

    boolean onItemLongClick(View view, int position, T data);
}
