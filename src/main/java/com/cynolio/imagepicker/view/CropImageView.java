/*
 * Lets the user position an image under a crop frame centred in the view, then writes the framed
 * region to a file. One Matrix maps the drawable into view coordinates: resetMatrix rebuilds it
 * and the frame when size, drawable or frame dimensions change, gestures post scale and
 * translation onto it, and applyMatrix pulls it back so the image covers the frame. onDraw darkens
 * the area outside the frame, and saveCroppedBitmap replays the same matrix onto an output canvas.
 */
package com.cynolio.imagepicker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪视图：中间一个裁剪框（矩形或圆形），框外变暗；图片可拖动和双指缩放，始终盖满裁剪框。
 * saveCroppedBitmap 把框内的部分按输出尺寸存成文件。
 */
public class CropImageView extends AppCompatImageView {

    public enum CropMode {
        RECTANGLE, CIRCLE
    }

    public interface OnBitmapSaveCompleteListener {
        void onBitmapSaved(File file);

        void onBitmapSaveFailed(File file);
    }

    private CropMode focusStyle = CropMode.RECTANGLE;
    /**
     * Requested frame size in pixels; resetMatrix shrinks it to the view when the view is smaller.
     */
    private int focusWidth = 250;
    private int focusHeight = 250;
    private final RectF focusRect = new RectF();
    private final Matrix matrix = new Matrix();
    private final Paint maskPaint = new Paint();
    private final Path maskPath = new Path();
    private final ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;
    private OnBitmapSaveCompleteListener listener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        maskPaint.setColor(0xAA000000);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public void setOnBitmapSaveCompleteListener(OnBitmapSaveCompleteListener listener) {
        this.listener = listener;
    }

    public void setFocusStyle(CropMode style) {
        // The shape affects only drawing and saving, not the matrix, so a redraw is enough.
        this.focusStyle = style;
        invalidate();
    }

    public void setFocusWidth(int width) {
        this.focusWidth = width;
        resetMatrix();
    }

    public void setFocusHeight(int height) {
        this.focusHeight = height;
        resetMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    /**
     * 裁剪框居中，超出视图时缩到视图内；图片缩放到刚好盖满裁剪框并居中。
     */
    private void resetMatrix() {
        int w = getWidth();
        int h = getHeight();
        // Before the first layout the size is 0; onSizeChanged calls this again once the view has
        // a size.
        if (w == 0 || h == 0) {
            return;
        }
        float fw = Math.min(focusWidth, w);
        float fh = Math.min(focusHeight, h);
        focusRect.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
        Drawable d = getDrawable();
        matrix.reset();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // Example: view 1000x800 and frame 250x250 give the frame (375,275)-(625,525); a
            // 2000x1000 image gets scale max(0.125, 0.25) = 0.25, becomes 500x250 placed at x 250,
            // y 275, and covers the frame exactly in height.
            float scale = Math.max(fw / d.getIntrinsicWidth(), fh / d.getIntrinsicHeight());
            matrix.postScale(scale, scale);
            matrix.postTranslate((w - d.getIntrinsicWidth() * scale) / 2, (h - d.getIntrinsicHeight() * scale) / 2);
        }
        setImageMatrix(matrix);
        invalidate();
    }

    /**
     * 缩放或拖动后把图片拉回，保证裁剪框内没有空白。
     */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d != null) {
            RectF bounds = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(bounds);
            // A scale above 1 means the mapped image is narrower or shorter than the frame, so it
            // is enlarged about the frame centre and its bounds remapped before the position is
            // clamped.
            float scale = Math.max(focusRect.width() / bounds.width(), focusRect.height() / bounds.height());
            if (scale > 1) {
                matrix.postScale(scale, scale, focusRect.centerX(), focusRect.centerY());
                bounds.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                matrix.mapRect(bounds);
            }
            // Shifts only as far as needed to close a gap: a left edge at 400 against a frame left
            // of 375 gives dx -25. Once the image is at least frame-sized, a gap can open on only
            // one side per axis.
            float dx = bounds.left > focusRect.left ? focusRect.left - bounds.left
                    : bounds.right < focusRect.right ? focusRect.right - bounds.right : 0;
            float dy = bounds.top > focusRect.top ? focusRect.top - bounds.top
                    : bounds.bottom < focusRect.bottom ? focusRect.bottom - bounds.bottom : 0;
            matrix.postTranslate(dx, dy);
        }
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first; drags apply only while it is not scaling and
        // one finger is down, so a pinch does not also pan.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // After a finger lifts, the last position comes from the pointer at index 0 or 1
                // that stayed down, so the next move does not jump by the distance between
                // fingers.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        maskPath.reset();
        // Even-odd filling leaves the frame shape, which overlaps the full-view rectangle,
        // unfilled, so only the area outside the frame is darkened.
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (focusStyle == CropMode.CIRCLE) {
            maskPath.addOval(focusRect, Path.Direction.CW);
        } else {
            maskPath.addRect(focusRect, Path.Direction.CW);
        }
        canvas.drawPath(maskPath, maskPaint);
    }

    /**
     * 把裁剪框内的图片缩放到 outputWidth x outputHeight 存入 file（isCircle 时圆形、PNG，否则 JPEG）。
     * 成功时回调 onBitmapSaved 并返回 true。
     */
    public boolean saveCroppedBitmap(File file, int outputWidth, int outputHeight, boolean isCircle) {
        Drawable d = getDrawable();
        if (d == null || focusRect.isEmpty() || outputWidth <= 0 || outputHeight <= 0) {
            return false;
        }
        Bitmap output = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
        if (!isCircle) {
            // JPEG 没有透明，空白处为白色
            output.eraseColor(Color.WHITE);
        }
        Canvas canvas = new Canvas(output);
        // Canvas transforms act on drawing in reverse order: the matrix maps the drawable into
        // view space, the translation moves the frame's corner to the origin, and the scale
        // stretches the frame to the output, e.g. a 250-wide frame into 500 pixels doubles it.
        canvas.scale(outputWidth / focusRect.width(), outputHeight / focusRect.height());
        canvas.translate(-focusRect.left, -focusRect.top);
        canvas.concat(matrix);
        d.draw(canvas);
        if (isCircle) {
            // The rectangular result becomes a shader and only an oval inscribed in the output is
            // painted, leaving the corners transparent, which PNG keeps; non-square output gives
            // an ellipse.
            Bitmap circle = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(output, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            new Canvas(circle).drawOval(new RectF(0, 0, outputWidth, outputHeight), paint);
            output = circle;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A false return from compress joins the write-error path, so the listener hears
            // onBitmapSaveFailed; both callbacks run synchronously on the calling thread, and
            // quality 90 has no effect on PNG.
            if (!output.compress(isCircle ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("Bitmap compress returned false");
            }
        } catch (IOException e) {
            if (listener != null) {
                listener.onBitmapSaveFailed(file);
            }
            return false;
        }
        if (listener != null) {
            listener.onBitmapSaved(file);
        }
        return true;
    }
}
