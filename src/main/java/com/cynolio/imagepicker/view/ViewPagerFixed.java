/*
 * Catches the IllegalArgumentException that ViewPager's touch handling can throw during
 * multi-touch gestures. Such an event is reported as not handled instead of crashing. All other
 * touch behavior is left to ViewPager.
 */
package com.cynolio.imagepicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager 里放可缩放的 PhotoView 时，多指手势会让 ViewPager 抛出 “pointerIndex out of range”；这里吞掉该异常。
 */
public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // False tells the parent that this event was not consumed, so the broken event is
            // simply dropped.
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // False means the pager does not take over the gesture, so the child keeps getting the
            // events.
            return false;
        }
    }
}
