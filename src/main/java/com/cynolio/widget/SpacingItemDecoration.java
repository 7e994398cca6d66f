/*
 * Adds vertical spacing around `RecyclerView` items. The first item gets the full spacing above
 * it, every item except the last gets half of it below, and the last item gets the full spacing
 * below. With spacing 20 that gives 20 at the top, 10 between items and 20 at the bottom. A
 * single-item list takes the first branch only, so its bottom gap is half the spacing. Odd values
 * round down when halved, so 15 leaves gaps of 7.
 */
package com.cynolio.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpacingItemDecoration(int spacing){
        this.spacing = spacing;
    }

    /**
     * Lets subclasses read the spacing.
     */
    protected int getSpacing(){
        return spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) { //头
            outRect.top = spacing;
            outRect.bottom = spacing/2;
        } else if (position == parent.getAdapter().getItemCount()-1) { //尾
            outRect.top = 0;
            outRect.bottom = spacing;
        } else {
            outRect.top = 0;
            outRect.bottom = spacing/2;
        }
    }
}
