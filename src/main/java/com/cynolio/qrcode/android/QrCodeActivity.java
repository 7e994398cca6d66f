/*
 * Reads QR codes with zxing, either from live camera frames or from a picture the user picks, and
 * accepts only QR_CODE with UTF-8 text. The camera opens when the preview surface is created and
 * is released when the surface is destroyed. Frames arrive one at a time through one-shot
 * callbacks and are decoded on AsyncTask's thread pool with the shared reader. The decoding flag
 * lets only one frame be decoded at a time. The first text found on either path ends the activity
 * through finishWith, and the reader built in onCreate forwards candidate points to the
 * viewfinder.
 */
package com.cynolio.qrcode.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cynolio.R;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.activity.TitleActivity;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.qrcode.config.QrCodeConfig;
import com.cynolio.qrcode.view.ResultPointForwarder;
import com.cynolio.qrcode.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫：decodes QR codes with zxing from the camera preview, or from a picture picked with the
 * title's right action. Returns RESULT_OK with the text under "codedContent".
 */
public class QrCodeActivity extends TitleActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Request code for the picture picker opened by the title's right action. onActivityResult
     * ignores every other code.
     */
    private static final int REQUEST_PICTURE = 1;

    private Camera camera;
    private ViewfinderView viewfinderView;
    private MultiFormatReader reader;
    /**
     * True while a frame is being decoded in the background. It is set and cleared on the main
     * thread, and later frames are dropped until it clears.
     */
    private boolean decoding;
    /**
     * Flipped before it is applied, so the first tap turns the torch on.
     */
    private boolean torch;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        TitleOptions options = new TitleOptions();
        options.title = "扫一扫";
        options.rightText = "相册";
        initTitle(R.id.tool_bar, options);

        viewfinderView = findViewById(R.id.viewfinder_view);
        reader = newReader(new ResultPointForwarder(viewfinderView));
        QrCodeConfig config = (QrCodeConfig) getIntent().getSerializableExtra("zxingConfig");
        TextView flash = findViewById(R.id.flash_light);
        // With no config the flash switch is shown. With a config, it follows isOptionEnabled.
        flash.setVisibility(config == null || config.isOptionEnabled() ? View.VISIBLE : View.GONE);
        flash.setOnClickListener(v -> switchTorch());
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
    }

    private static MultiFormatReader newReader(ResultPointCallback callback) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // decode(Bitmap) passes null here, so decoding a picture reports no points to the
        // viewfinder.
        if (callback != null) {
            hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, callback);
        }
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        return reader;
    }

    /**
     * The text of the QR code in the picture, or null when it holds none.
     */
    public static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Needs one int per pixel, so a 1000 x 1000 bitmap takes a million ints, about 4 MB.
        // decodePicture shrinks large pictures before they get here.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Uses a new reader on each call, so picture decoding shares no state with the camera
        // reader.
        return decode(newReader(null), new RGBLuminanceSource(width, height, pixels));
    }

    private static String decode(MultiFormatReader reader, LuminanceSource source) {
        try {
            // decodeWithState uses the hints set when the reader was built instead of setting them
            // again on each call.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (Exception e) {
            return null;
        } finally {
            // Clears the reader's per-decode state so the next frame starts fresh, whether this
            // decode succeeded or not.
            reader.reset();
        }
    }

    @Override
    protected void onActionClick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the pick is cancelled or returns no URI, the scanner keeps running and nothing is
        // shown.
        if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String text = decodePicture(data.getData());
            if (text != null) {
                finishWith(text);
            } else {
                ToastUtils.show(this, R.string.scan_fail);
            }
        }
    }

    /**
     * Reads the picture at most about 1000 px a side; a QR code stays readable at that size.
     */
    private String decodePicture(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the picture's dimensions and allocates no pixels.
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // Integer division gives the subsampling factor. A 4000 x 3000 picture gives 4 and is
            // read at 1000 x 750, and anything under 2000 px on its long side gives 1. A failed
            // bounds read leaves outWidth and outHeight at -1, which also gives 1. BitmapFactory
            // rounds a factor such as 3 down to 2.
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1000);
            options.inJustDecodeBounds = false;
            // The stream is opened again because the first pass has already consumed it.
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                return bitmap == null ? null : decode(bitmap);
            }
        } catch (Exception e) {
            // A missing file or an unreadable picture is treated the same as a picture with no
            // code.
            return null;
        }
    }

    private void finishWith(String text) {
        // Callers read the decoded text from this extra.
        setResult(RESULT_OK, new Intent().putExtra("codedContent", text));
        finish();
    }

    private void switchTorch() {
        // Does nothing when no camera is open, and the torch flag then stays as it was.
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            torch = !torch;
            parameters.setFlashMode(torch ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() opens the first back-facing camera and returns null when the device
            // has none. Both that case and a refused open end in the catch below.
            camera = Camera.open();
            if (camera == null) {
                throw new IllegalStateException("no camera");
            }
            // Turns the landscape sensor image a quarter turn for the portrait screen. Decoding
            // still receives unrotated frames, and ViewfinderView allows for this when it maps
            // points.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            Camera.Parameters parameters = camera.getParameters();
            // Continuous focus is set only when it is supported, because an unsupported mode makes
            // setParameters throw.
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // These sensor dimensions let the viewfinder scale the points the decoder reports.
            Camera.Size size = camera.getParameters().getPreviewSize();
            viewfinderView.setFrameSize(size.width, size.height);
            camera.startPreview();
            // A one-shot callback delivers a single frame. onPreviewFrame asks for the next one
            // only after a decode fails, so frames are requested no faster than they can be
            // decoded.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            // Any failure while opening or configuring is shown as a permission message and leaves
            // camera null, so the flash and frame handlers do nothing.
            ToastUtils.show(this, R.string.please_open_camera_permission);
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            // Clears any pending callback before stopping, so no frame is delivered for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // onPreviewFrame, onPostExecute and switchTorch all test this null to see that the
            // camera is gone.
            camera = null;
        }
    }

    /**
     * Each preview frame is decoded off the main thread; the next frame is asked for only when
     * this one holds no code.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Frames that arrive while a decode is running, or after the camera was released, are
        // dropped.
        if (decoding || data == null || camera == null) {
            return;
        }
        decoding = true;
        // Read here so that the background task only needs the byte array and these two numbers.
        Camera.Size size = cam.getParameters().getPreviewSize();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // Reads luminance from the first width x height bytes, which are the Y plane of
                // the preview's default NV21 format. The whole frame is scanned, not just the
                // viewfinder square.
                return decode(reader, new PlanarYUVLuminanceSource(data, size.width, size.height,
                        0, 0, size.width, size.height, false));
            }

            @Override
            protected void onPostExecute(String text) {
                // Cleared first so that the frame from the re-armed callback is accepted.
                decoding = false;
                if (text != null) {
                    finishWith(text);
                } else if (camera != null) {
                    camera.setOneShotPreviewCallback(QrCodeActivity.this);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
