package com.cynolio.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Darkens the preview around a square frame, sweeps a line through the frame and marks the
 * points the decoder reports as it looks for a code.
 */
public final class ViewfinderView extends View {

    private static final int MAX_POINTS = 20;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ResultPoint> points = new ArrayList<>();
    private final Rect frame = new Rect();
    private int laserY;
    /**
     * Size of the camera frames the points come from, as the sensor delivers them (landscape).
     */
    private int frameWidth;
    private int frameHeight;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    /**
     * Called from the decoding thread.
     */
    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (points) {
            points.add(point);
            if (points.size() > MAX_POINTS) {
                points.remove(0);
            }
        }
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int size = Math.min(w, h) * 2 / 3;
        frame.set((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, w, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, w, h, paint);

        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        canvas.drawRect(frame, paint);
        paint.setStyle(Paint.Style.FILL);
        laserY = laserY < frame.top || laserY >= frame.bottom - 4 ? frame.top : laserY + 8;
        canvas.drawRect(frame.left + 8, laserY, frame.right - 8, laserY + 3, paint);

        if (frameWidth > 0 && frameHeight > 0) {
            paint.setColor(Color.YELLOW);
            synchronized (points) {
                // The preview is turned a quarter for portrait: a frame's x runs down the view.
                for (ResultPoint p : points) {
                    canvas.drawCircle((frameHeight - p.getY()) * w / frameHeight, p.getX() * h / frameWidth, 6, paint);
                }
            }
        }
        postInvalidateDelayed(40);
    }
}
