/*
 * Forwards touches that land on this view to another view, scaling the coordinates so that a point
 * at a given fraction of this view's size lands at the same fraction of the target's size. On each
 * event, onTouchEvent first resolves the target: it uses one passed to setTargetView, or else
 * searches upward through the ancestors for the id from the ha_targetId attribute. It then
 * rebuilds a scale matrix from the two measured sizes, rewrites the event in place and hands it to
 * the target's dispatchTouchEvent. The view draws only a translucent fill when the debug attribute
 * is set, and it measures to its minimum size within the parent's spec.
 */
package com.cynolio.base.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.cynolio.base.R;

/**
 * 将本视图的触摸事件分发到指定目标视图
 */
public class Hitarea extends View {

    private static final int DEBUG_COLOR = 0x6696ffea;
    /**
     * Sentinel meaning no target id was configured; getResourceId also falls back to it.
     */
    private static final int UNSET_TARGET_ID = -1;

    /**
     * Scratch arrays for the pre-Honeycomb mapping path, allocated on first use and reused for
     * every later event.
     */
    private float[] mappedPoints;
    private float[] touchPoints;
    /**
     * Once non-null, findTargetView returns early, so a found or injected target is kept until
     * setTargetView replaces it.
     */
    private View targetView;
    private int targetId = UNSET_TARGET_ID;
    /**
     * Created lazily by updateMatrix; setScale overwrites it on every event.
     */
    private Matrix matrix;
    private boolean debug = false;

    public Hitarea(Context context) {
        this(context, null);
    }

    public Hitarea(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Hitarea(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HitArea, defStyleAttr, 0);
        if (array != null) {
            if (array.hasValue(R.styleable.HitArea_ha_targetId)) {
                targetId = array.getResourceId(R.styleable.HitArea_ha_targetId, UNSET_TARGET_ID);
            }
            if (array.hasValue(R.styleable.HitArea_ha_debug)) {
                debug = array.getBoolean(R.styleable.HitArea_ha_debug, false);
            }
            array.recycle();
        }
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void draw(Canvas canvas) {
        if (debug) {
            canvas.drawColor(DEBUG_COLOR);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs on every event, but after the first successful lookup it returns at once.
        findTargetView();
        if (targetView == null) {
            // Returning false declines the event, so a gesture whose down event is rejected here
            // does not reach this view again.
            return false;
        }

        if (targetView.getVisibility() != VISIBLE) {
            return false;
        }

        updateMatrix();
        // The MotionEvent is modified in place, so the target receives the same object with
        // rescaled coordinates.
        transformEvent(event);
        return targetView.dispatchTouchEvent(event);
    }

    private void findTargetView() {
        if (targetView != null) {
            return;
        }

        if (targetId == UNSET_TARGET_ID) {
            return;
        }

        // The search starts at the direct parent, not at this view, and each ancestor searches its
        // own subtree, so the nearest ancestor containing the id wins. It stops at a parent that
        // is not a View, or at the root view.
        View parent = this;
        while (true) {
            ViewParent vp = parent.getParent();
            if (vp == null) {
                break;
            }
            if (!(vp instanceof View)) {
                break;
            }
            parent = (View) vp;
            targetView = parent.findViewById(targetId);
            if (targetView != null) {
                break;
            }
            if (parent == getRootView()) {
                break;
            }
        }
    }

    public void setTargetView(View target) {
        this.targetView = target;
    }

    @SuppressLint("NewApi")
    private void transformEvent(MotionEvent event) {
        // MotionEvent.transform exists from API 11; the older path maps only the primary pointer's
        // x and y through setLocation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            event.transform(matrix);
        } else {
            if (touchPoints == null) {
                touchPoints = new float[2];
                mappedPoints = new float[2];
            }
            touchPoints[0] = event.getX();
            touchPoints[1] = event.getY();
            matrix.mapPoints(mappedPoints, touchPoints);
            event.setLocation(mappedPoints[0], mappedPoints[1]);
        }
    }

    private void updateMatrix() {
        if (matrix == null) {
            matrix = new Matrix();
        }

        // Example: a 100x50 hit area over a 200x200 target gives sx = 2 and sy = 4, so a touch at
        // (25, 10) reaches the target at (50, 40).
        float sx = targetView.getMeasuredWidth() * 1F / getMeasuredWidth();
        float sy = targetView.getMeasuredHeight() * 1F / getMeasuredHeight();
        matrix.setScale(sx, sy);
    }

    /**
     * UNSPECIFIED keeps the requested minimum, AT_MOST caps it at the spec size, and EXACTLY takes
     * the spec size. With a minimum of 0, wrap_content therefore measures 0, while match_parent
     * takes the parent's size.
     */
    private static int resolveDimension(int size, int measureSpec) {
        int result = size;
        final int specMode = View.MeasureSpec.getMode(measureSpec);
        final int specSize = View.MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case View.MeasureSpec.UNSPECIFIED:
                result = size;
                break;
            case View.MeasureSpec.AT_MOST:
                result = Math.min(size, specSize);
                break;
            case View.MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveDimension(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveDimension(getSuggestedMinimumHeight(), heightMeasureSpec));
    }
}
