/*
 * Tab strip for the parent indicator's viewPager. Each tab is inflated with a title and an
 * indicator image; clicking it selects that page, and page changes mark the matching title as
 * selected. titles and indicators grow together in addTab, so list index i is the tab added for
 * position i when tabs are added in order.
 */
package com.cynolio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynolio.R;
import com.cynolio.common.widget.GLIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class CircleIndicatorView extends GLIndicatorView {
    private List<TextView> titles = new ArrayList<>(4);
    private List<ImageView> indicators = new ArrayList<>(4);

    public CircleIndicatorView(Context context) {
        super(context);
    }

    public CircleIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void addTab(final int position) {
        // Inflated without a parent; layout params come from createTabLayoutParams when the tab is
        // added.
        View circleItem = LayoutInflater.from(getContext()).inflate(R.layout.circle_item_layout, null);
        TextView title = (TextView) circleItem.findViewById(R.id.text);
        ImageView indicator = (ImageView) circleItem.findViewById(R.id.indicator);
        circleItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(position);
            }
        });

        // The title comes from the adapter's getPageTitle, so the pager needs an adapter before
        // tabs are added.
        title.setText(viewPager.getAdapter().getPageTitle(position));
        titles.add(title);
        indicators.add(indicator);
        addView(circleItem, createTabLayoutParams(position));
    }

    @Override
    public void onPageSelected(int position) {
        // Only titles toggle; setSelected lets state-based text colours show the current tab.
        int size = titles.size();
        TextView title;
        for (int i = 0; i < size; i++) {
            title = titles.get(i);
            title.setSelected(position == i);
        }
    }


    public void setIndicatorVisible(int index, int visibility) {
        // index must be within the added tabs, since get throws otherwise. A null entry means the
        // inflated layout had no indicator id.
        ImageView indicator = indicators.get(index);
        if (indicator == null)
            return;

        // Passing VISIBLE shows the indicator, and any other value hides it (GONE).
        indicator.setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.GONE);
    }
}
