/*
 * A TextView that gives its canvas to DrawableCenterHelper at the start of every draw, then runs
 * the standard AppCompat drawing.
 */
package com.cynolio.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * drawable 居中显示的 TextView
 */

public class CenterDrawableTextView extends AppCompatTextView {
    public CenterDrawableTextView(Context context) {
        super(context);
    }
    public CenterDrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public CenterDrawableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The helper runs before super.onDraw, so it acts on the canvas ahead of the standard text
        // and drawable drawing.
        DrawableCenterHelper.drawCenter(this, canvas);
        super.onDraw(canvas);
    }
}
