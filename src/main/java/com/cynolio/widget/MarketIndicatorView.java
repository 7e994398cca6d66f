/*
 * Tab indicator that pins the first tab to the left edge and the fourth tab to the right. It fixes
 * the indicator offset at 16 dp and computes the scroll offset so the indicator moves smoothly
 * from the first page onward.
 */
package com.cynolio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import com.cynolio.base.util.DensityUtils;
import com.cynolio.common.widget.GLIndicatorView;

public class MarketIndicatorView extends GLIndicatorView {

    public MarketIndicatorView(Context context) {
        super(context);
    }

    public MarketIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarketIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInit() {
        super.onInit();
    }

    @Override
    protected int getTabGravity(int position) {
        if(position == 0){
            return Gravity.LEFT | Gravity.CENTER_VERTICAL;
        }
        if(position == 3){
            return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        }
        return super.getTabGravity(position);
    }

    @Override
    protected void updateTabWidth() {
        super.updateTabWidth();
        // Set after super so it replaces whatever value super computed.
        indicatorOffset = DensityUtils.dp2px(16.0F);
    }

    @Override
    protected void updateScrollOffset(int position, float positionOffset) {
        // From page 0 the offset grows from 0, so the indicator starts at the left edge. With
        // tabWidth 100 and indicatorOffset 48 it reaches 148 at the start of page 1, matching the
        // else branch (1 * 100 + 0 + 48).
        if(position == 0) {
            scrollOffset = (tabWidth + indicatorOffset) * positionOffset;
        }else{
            scrollOffset = position * tabWidth + tabWidth * positionOffset + indicatorOffset;
        }
    }
}
