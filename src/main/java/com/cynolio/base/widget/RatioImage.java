/*
 * An image view whose measured size keeps a width-to-height ratio. The superclass measures first,
 * then one side is kept and the other is derived from the ratio. The ratio and the side that stays
 * fixed come from attributes, defaulting to 1:1 based on width, or from the two setters. The
 * setters only store values, which take effect at the next measure pass.
 */
package com.cynolio.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.MainThread;
import androidx.appcompat.widget.AppCompatImageView;

import com.cynolio.base.R;

/**
 * 按照指定的宽高比设定宽高的图像视图
 */
public class RatioImage extends AppCompatImageView {

    private static final int STANDARD_WIDTH = 0;
    private static final int STANDARD_HEIGHT = 1;

    private float ratioWidth;
    private float ratioHeight;
    /**
     * Holds STANDARD_WIDTH or STANDARD_HEIGHT; any other value matches no case, so the
     * superclass's measured size is kept as it is.
     */
    private int standard;

    public RatioImage(Context context) {
        this(context, null);
    }

    public RatioImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RatioImage, defStyleAttr, 0);
        if (array != null) {

            // Both parts default to 1, so without attributes the view measures square.
            ratioWidth = array.getFloat(R.styleable.RatioImage_ri_ratio_width, 1);
            ratioHeight = array.getFloat(R.styleable.RatioImage_ri_ratio_height, 1);
            standard = array.getInt(R.styleable.RatioImage_ri_standard, STANDARD_WIDTH);

            array.recycle();
        }

    }

    @MainThread
    public void setWidthBasedRatio(int widthRatio, int heightRatio) {
        this.ratioWidth = widthRatio;
        this.ratioHeight = heightRatio;
        this.standard = STANDARD_WIDTH;
    }

    @MainThread
    public void setHeightBasedRatio(int widthRatio, int heightRatio) {
        this.ratioWidth = widthRatio;
        this.ratioHeight = heightRatio;
        this.standard = STANDARD_HEIGHT;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        switch (standard){
            case STANDARD_WIDTH:
                // Keeps the width: 300 px at 16:9 gives 300 / 16 * 9 = 168.75, truncated to 168.
                h = (int) ((w / ratioWidth) * ratioHeight);
                break;
            case STANDARD_HEIGHT:
                // Keeps the height: 90 px at 4:3 gives 90 / 3 * 4 = 120.
                w = (int) ((h / ratioHeight) * ratioWidth);
                break;
        }

        // The derived size replaces the superclass's result, even where it goes beyond the
        // parent's spec.
        setMeasuredDimension(w, h);
    }
}
