/*
 * Builds one tab per pager page: a `TextView` centered in a `RelativeLayout`, titled with the page
 * title, that switches the pager when tapped. It uses `viewPager`, `textSize` and `textColor` from
 * the parent class. The `TextView`s are kept in a list in the order they are added, so
 * `setTabDrawables` and `onPageSelected` find a tab by that index. Selection is shown through
 * `setSelected`, which lets selector-based colors and drawables react.
 */
package com.cynolio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynolio.base.util.DensityUtils;
import com.cynolio.common.widget.GLIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知的自定义tablayout
 */

public class NotificationIndicatorView extends GLIndicatorView {

    /**
     * Index i holds the tab from the i-th `addTab` call; it matches the page position only when
     * tabs are added as 0, 1, 2 and so on.
     */
    private List<TextView> tabViews = new ArrayList<>(2);

    public NotificationIndicatorView(Context context) {
        super(context);
    }

    public NotificationIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotificationIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void addTab(final int position) {
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        relativeLayout.setLayoutParams(createTabLayoutParams(position));

        TextView textView = new TextView(getContext());
        // The unit is pixels, so `textSize` must already be in px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setText(viewPager.getAdapter().getPageTitle(position));
        textView.setTextColor(textColor);
        textView.setCompoundDrawablePadding(DensityUtils.dpToPx(6.0F));
        textView.setGravity(getTabGravity(position));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only moves the pager; the tab's selected look changes when `onPageSelected`
                // runs.
                viewPager.setCurrentItem(position);
            }
        });

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(textView, lp);
        tabViews.add(textView);
        addView(relativeLayout);
    }

    @Override
    public void setTabDrawables(int position, int imageRes1, int imageRes2, int imageRes3, int imageRes4) {
        // `position` must be below the number of tabs added; `List.get` throws for any larger
        // index.
        TextView textView = tabViews.get(position);
        if (textView == null) return;
        // The four ids are drawables for left, top, right and bottom; an id of 0 leaves that side
        // empty.
        textView.setCompoundDrawablesWithIntrinsicBounds(imageRes1, imageRes2, imageRes3, imageRes4);
    }

    @Override
    public void onPageSelected(int position) {
        int childCount = tabViews.size();
        // Example: with two tabs and position 1, tab 0 is deselected and tab 1 is selected.
        for (int i = 0; i < childCount; i++) {
            TextView tv = tabViews.get(i);
            tv.setSelected(position == i);
        }
    }
}
