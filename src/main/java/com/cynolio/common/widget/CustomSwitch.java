/*
 * A SwitchCompat that, when its parent gives it an exact width, forces the switch's internal width
 * to that size.
 */
package com.cynolio.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import com.cynolio.base.util.ReflectUtils;

public class CustomSwitch extends SwitchCompat {

    public CustomSwitch(Context context) {
        super(context);
    }

    public CustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int switchWidth = 0;
        // Only an EXACTLY width spec counts; with any other mode, or a size of 0, the width
        // computed by super.onMeasure is left alone.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            switchWidth = MeasureSpec.getSize(widthMeasureSpec);
        }
        if (switchWidth != 0) {
            // mSwitchWidth is private in SwitchCompat, so it is written by reflection after
            // super.onMeasure has set it.
            ReflectUtils.setFieldValue(this, "mSwitchWidth", switchWidth);
        }
    }
}
