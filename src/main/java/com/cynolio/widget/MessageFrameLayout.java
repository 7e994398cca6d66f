/*
 * Fills its background with a left-to-right two-color gradient, masked to the background's own
 * shape, and draws it at 80% alpha (204 of 255) while pressed. `onSizeChanged` rebuilds the
 * gradient so it spans the current width, `setPressed` forces a redraw, and `onDraw` composites
 * the gradient. Views taller than 2000 px take a different path that masks only a 200 px strip at
 * the top and at the bottom.
 */
package com.cynolio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynolio.base.util.DensityUtils;

/**
 * Adds the xfermode effect only on the message's background.
 */
public class MessageFrameLayout extends FrameLayout {

    /**
     * Shared by every draw path; its alpha and xfermode are set again on each draw, so leftover
     * state does not matter.
     */
    private Paint paint;
    private PorterDuffXfermode xfermode;

    public MessageFrameLayout(@NonNull Context context) {
        super(context);
        initPaints();
    }

    public MessageFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public MessageFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size is skipped, which leaves the earlier shader in place. The gradient runs from
        // x = 0 to x = w, and `CLAMP` holds the end colors beyond that range.
        if (w != 0 && h != 0) {
            Shader shader = new LinearGradient(0, 0, w, 0,
                    new int[]{0xFF75ADFF, 0xFF7B90FD,},  /* colors */
                    null, /* stops */
                    Shader.TileMode.CLAMP
            );
            paint.setShader(shader);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // The pressed alpha is read only in `onDraw`, so the view must be redrawn for the change
        // to show.
        invalidate();
    }

    private void initPaints() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        // Without this, `FrameLayout` skips `onDraw` and no gradient is painted.
        setWillNotDraw(false);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getMeasuredHeight() > 2000) {
            drawLongContent(canvas);
            return;
        }
        // Draws into an offscreen layer, so `SRC_IN` composites against the background pixels
        // alone and not against whatever lies beneath the view.
        canvas.saveLayer(0, 0, getMeasuredWidth(), getMeasuredHeight(), null, Canvas.ALL_SAVE_FLAG);

        if (getBackground() != null) {
            getBackground().draw(canvas);
        }
        if (isPressed()) {
            paint.setAlpha(204);
        } else {
            paint.setAlpha(255);
        }
        paint.setXfermode(xfermode);
        // With `SRC_IN`, the gradient survives only where the background has coverage, scaled by
        // the background's alpha.
        canvas.drawRect(0, 0, getRight(), getBottom(), paint);
        canvas.restore();
        // Cleared so later plain draws with the same paint are not masked.
        paint.setXfermode(null);
    }

    /**
     * Example at height 2400: rows 0–200 are masked like the normal path, rows 200–2200 get a
     * plain gradient rectangle with its right edge pulled in by 2dp, and rows 2200–2400 are masked
     * again.
     */
    private void drawLongContent(Canvas canvas) {
        if (isPressed()) {
            paint.setAlpha(204);
        } else {
            paint.setAlpha(255);
        }
        canvas.saveLayer(0, 0, getMeasuredWidth(), 200, null, Canvas.ALL_SAVE_FLAG);
        if (getBackground() != null) {
            getBackground().draw(canvas);
        }
        paint.setXfermode(xfermode);
        canvas.drawRect(0, 0, getRight(), getBottom(), paint);
        canvas.restore();
        paint.setXfermode(null);


        // This band is drawn without a layer, background or xfermode, so the gradient fills the
        // rectangle directly at the alpha set above.
        canvas.drawRect(0, 200, getMeasuredWidth() - DensityUtils.dpToPx(2.0F), getMeasuredHeight() - 200, paint);
        canvas.saveLayer(0, getMeasuredHeight() - 200, getMeasuredWidth(), getMeasuredHeight(), null, Canvas.ALL_SAVE_FLAG);
        if (getBackground() != null) {
            getBackground().draw(canvas);
        }
        if (isPressed()) {
            paint.setAlpha(204);
        } else {
            paint.setAlpha(255);
        }
        paint.setXfermode(xfermode);
        canvas.drawRect(0, getMeasuredHeight() - 200, getRight(), getBottom(), paint);
        canvas.restore();
        paint.setXfermode(null);
    }
}
