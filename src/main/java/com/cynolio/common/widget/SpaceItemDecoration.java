/*
 * Gives every RecyclerView item a gap before it: edge for the first item and space for the rest,
 * plus edge after the last item. The gaps go above and below when vertical is true, otherwise left
 * and right.
 */
package com.cynolio.common.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表项之间留 space 的间距，首尾各留 edge；vertical 为 false 时按横向排列留在左右
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final int edge;
    private final boolean vertical;

    public SpaceItemDecoration(int space, int edge, boolean vertical) {
        this.space = space;
        this.edge = edge;
        this.vertical = vertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() != null ? parent.getAdapter().getItemCount() : 0;
        int before = position == 0 ? edge : space;
        // With three items, space 8 and edge 16: 16 before item 0, 8 before items 1 and 2, and 16
        // after item 2. A single item gets edge on both sides.
        int after = position == count - 1 ? edge : 0;
        if (vertical) {
            outRect.set(0, before, 0, after);
        } else {
            outRect.set(before, 0, after, 0);
        }
    }
}
