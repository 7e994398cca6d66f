/*
 * Draws 1dp grey lines over the bottom and right edges of each visible child narrower than the
 * screen. Grid cells get separators, while full-width rows stay plain. The lines are drawn in
 * onDrawOver, after the children, and no offsets are reserved, so they cover the outer pixels of
 * each cell.
 */
package com.cynolio.imagepicker.adapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynolio.base.AppContextHolder;
import com.cynolio.base.util.DensityUtils;
import com.cynolio.media.R;

public class ItemDividerDecoration extends RecyclerView.ItemDecoration {
    private int dividerHeight;
    private Paint paint;

    public ItemDividerDecoration() {

        paint = new Paint();
        paint.setColor(AppContextHolder.getAppContext().getResources().getColor(R.color.color_grey_eaeaea));
        // Line thickness in pixels, resolved once when the decoration is created.
        dividerHeight = DensityUtils.dp(1.0F);
    }


    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);

    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

        super.onDrawOver(canvas, parent, state);

        int childCount = parent.getChildCount();

        for (int index = 0; index < childCount; index++) {

            View child = parent.getChildAt(index);

            // A child exactly as wide as the screen is skipped; the screen width is read again for
            // each child on every draw.
            if (child.getWidth() != DensityUtils.getScreenWidth(parent.getContext())) {
                int left = child.getLeft();
                int right = child.getRight();
                int top = child.getTop();
                int bottom = child.getBottom();

                // Each rectangle is dividerHeight thick and lies inside the child's bounds, one
                // along the bottom edge and one along the right edge.
                canvas.drawRect(left, bottom - dividerHeight, right, bottom, paint);//画横线
                canvas.drawRect(right - dividerHeight, top, right, bottom, paint);//画竖线

            }
        }
    }
}
