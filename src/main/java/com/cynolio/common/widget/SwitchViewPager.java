/*
 * A ViewPager that jumps straight to a page when setCurrentItem(int) is called, without smooth
 * scrolling.
 */
package com.cynolio.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class SwitchViewPager extends ViewPager {

    public SwitchViewPager(@NonNull Context context) {
        super(context);
    }

    public SwitchViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        // The two-argument overload is not overridden, so callers that pass smoothScroll still
        // choose.
        super.setCurrentItem(item, false);
    }
}
