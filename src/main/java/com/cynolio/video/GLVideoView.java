/*
 * Hands this TextureView's Surface to a SurfaceListener and sizes the view to the video.
 * onSurfaceTextureAvailable wraps the texture in a Surface and reports it, and
 * onSurfaceTextureDestroyed reports the loss before releasing it. onMeasure shrinks one side once
 * setVideoSize has given a nonzero size, and setCallback may come before or after the surface
 * exists.
 */
package com.cynolio.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * The hardware-drawn surface a video plays on. It reports its Surface to the SurfaceListener as
 * it comes and goes, and keeps the video's aspect ratio once setVideoSize is known.
 */
public class GLVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface SurfaceListener {
        void onSurfaceAvailable(Surface surface);

        void onSurfaceDestroyed();
    }

    private SurfaceListener callback;
    /**
     * Non-null only from texture availability to destruction, so setCallback can report a surface
     * that arrived first.
     */
    private Surface surface;
    private int videoWidth;
    private int videoHeight;

    public GLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /**
     * A surface that is already there is reported to the new listener at once.
     */
    public void setCallback(SurfaceListener callback) {
        this.callback = callback;
        if (callback != null && surface != null) {
            callback.onSurfaceAvailable(surface);
        }
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size the parent allows; without a video size it is kept as it is.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            // Compares the two aspect ratios by cross-multiplying. For a 1080x1920 view and a
            // 1920x1080 video, 3686400 > 1166400, so the height becomes 1080*1080/1920 = 607 after
            // integer division.
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (callback != null) {
            callback.onSurfaceAvailable(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The listener is told before the Surface is released, so it can stop using it first.
        if (callback != null) {
            callback.onSurfaceDestroyed();
        }
        surface.release();
        surface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
