/*
 * Vertical layout holding a bar inflated from the required rpl_layout attribute and, below it, an
 * initially hidden FrameLayout for keyboard panels. The bottom area's height comes from parent
 * heights sampled on every measure into a set shared by all instances. That height is the gap
 * between the tallest and shortest sample, or two fifths of the screen until two samples exist.
 * The lock flag is only stored here; the controller sets and reads it.
 */
package com.cynolio.common.keyboard.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;

import com.cynolio.base.util.DensityUtils;
import com.cynolio.common.R;

import java.util.HashSet;
import java.util.Set;

public class YXReplyPanelLayout extends LinearLayout {

    private static final String TAG = "YXKeepBottomLayout";

    private View barLayout;

    private ViewGroup bottomLayout;

    private boolean locked;

    private int layoutRes;

    private HeightUpdater heightUpdater = new HeightUpdater();

    /**
     * Static, so samples from earlier panels carry over to new ones.
     */
    private static Set<Integer> heights = new HashSet<>();

    public YXReplyPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs);
    }

    public YXReplyPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public YXReplyPanelLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFromAttributes(attrs);
    }

    private void initFromAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.YXReplyPanelLayout);
        layoutRes = a.getResourceId(R.styleable.YXReplyPanelLayout_rpl_layout, 0);
        a.recycle();

        setOrientation(VERTICAL);

        // A missing attribute leaves 0, and the layout refuses to build without a bar.
        if (layoutRes == 0) {
            throw new RuntimeException("YXReplyPanelLayout rpl_layout can't be 0!");
        }

        ensureChildViews();
    }

    public View getBarLayout() {
        return barLayout;
    }

    public ViewGroup getBottomLayout() {
        return bottomLayout;
    }

    private void ensureChildViews() {
        // Children are built once; later calls, such as the one from onMeasure, return here.
        if (barLayout != null) {
            return;
        }

        barLayout = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        bottomLayout = new FrameLayout(getContext());

        addView(barLayout);
        // With a 1920 screen the default is 1920 / 5 * 2 = 768, unless at least two heights are
        // already sampled.
        addView(bottomLayout, LayoutParams.MATCH_PARENT, computeKeyboardHeight(defaultBottomHeight(getContext())));

        bottomLayout.setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        ensureChildViews();

        View root = (View) getParent();
        // A parent not yet laid out reports 0, which is skipped so it cannot widen the range.
        if (root.getHeight() != 0) {
            heights.add(root.getHeight());
        }

        Log.d(TAG, "onMeasure:" + heights);
        int keyboardHeight = computeKeyboardHeight(0);
        // Only a visible bottom area with a known, different height is resized, and the change is
        // posted so the layout params are not replaced during this measure pass.
        if (keyboardHeight != 0 && bottomLayout.getVisibility() != GONE && bottomLayout.getLayoutParams().height != keyboardHeight) {
            heightUpdater.setHeight(keyboardHeight);
            post(heightUpdater);
        }
    }

    private class HeightUpdater implements Runnable {

        private int height;

        public void setHeight(int height) {
            this.height = height;
        }

        @Override
        public void run() {
            ViewGroup.LayoutParams lp = bottomLayout.getLayoutParams();
            if (lp.height != height) {
                lp.height = height;
                bottomLayout.setLayoutParams(lp);
            }
        }
    }

    private int defaultBottomHeight(Context context) {
        return DensityUtils.getScreenHeight(context) / 5 * 2;
    }

    private static int computeKeyboardHeight(int defaultHeight) {
        // A single sample gives no difference, so the caller's default is returned unchanged.
        if (heights.size() < 2) {
            return defaultHeight;
        }
        int max = Integer.MIN_VALUE, min = Integer.MAX_VALUE;
        for (Integer height : heights) {
            max = Math.max(height, max);
            min = Math.min(height, min);
        }
        // The set is cut down to its two extremes so it stays small; samples 1100, 1600 and 1800
        // become 1100 and 1800, giving 700, or the default if that is larger.
        heights.clear();
        heights.add(min);
        heights.add(max);
        return Math.max(max - min, defaultHeight);
    }

    public void lock() {
        locked = true;
    }

    public void unlock() {
        locked = false;
    }

    public boolean isLocked() {
        return locked;
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

}
