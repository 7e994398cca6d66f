/*
 * Capture screen built on the legacy Camera API and MediaRecorder. The camera opens only once both
 * the preview surface exists and the permissions are granted, so openCamera is called from
 * surfaceCreated and from the permission result and ignores calls that come too early or twice. A
 * tap takes a JPEG, a long press starts recording and the finger's ACTION_UP stops it, and both
 * paths write into the app's files directory and end in finishWith. The busy flag keeps a photo
 * and a recording from starting together. surfaceDestroyed releases the recorder and then the
 * camera, in that order.
 */
package com.cynolio.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cynolio.R;
import com.cynolio.model.MediaFile;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 拍摄：轻触拍照，长按录像，松开结束。Asks for the camera and microphone first. Returns RESULT_OK
 * with one MediaFile in "extra_result_items"; for a video its lastModified holds the duration.
 */
public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    private static final int REQUEST_PERMISSIONS = 1;
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; while it is null, openCamera returns
     * at once.
     */
    private SurfaceHolder holder;
    private Camera camera;
    private MediaRecorder recorder;
    private File videoFile;
    private long recordStart;
    /**
     * Set when a capture starts and left set until the screen closes, so later taps and long
     * presses are ignored.
     */
    private boolean busy;

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CaptureActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
        View capture = findViewById(R.id.capture);
        capture.setOnClickListener(v -> takePicture());
        capture.setOnLongClickListener(v -> startRecording());
        // Returning false lets the view still run its click and long-click handling. The listener
        // only watches for the finger lifting while a recorder exists, so a plain tap's ACTION_UP
        // does nothing here.
        capture.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP && recorder != null) {
                stopRecording();
            }
            return false;
        });
        // When the permissions are already granted nothing is requested, and the camera opens from
        // surfaceCreated.
        if (!granted()) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSIONS);
        }
    }

    private boolean granted() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked; the current grant state decides between opening the
        // camera and showing the permission message.
        if (granted()) {
            openCamera();
        } else {
            MessageDialogFragment.newInstance(getString(R.string.please_open_camera_permission))
                    .show(getFragmentManager(), "permission");
        }
    }

    private void openCamera() {
        if (camera != null || holder == null || !granted()) {
            return;
        }
        try {
            camera = Camera.open();
            // setDisplayOrientation rotates only the preview, while setRotation on the parameters
            // separately tells the camera to rotate the JPEG it produces, so both are needed.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setRotation(90);
            camera.setParameters(parameters);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            // A failure while opening frees the half-opened camera, so a later call can try again.
            releaseCamera();
            MessageDialogFragment.newInstance(getString(R.string.take_fail)).show(getFragmentManager(), "camera");
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private File newFile(String extension) {
        // Falls back to internal storage when external storage is unavailable; the current time in
        // milliseconds makes the name distinct.
        File dir = getExternalFilesDir(Environment.DIRECTORY_DCIM);
        if (dir == null) {
            dir = getFilesDir();
        }
        dir.mkdirs();
        return new File(dir, "capture_" + System.currentTimeMillis() + extension);
    }

    private void takePicture() {
        if (camera == null || busy) {
            return;
        }
        busy = true;
        // Only the JPEG callback is given. It runs after the shot, writes the bytes, and then
        // reads the picture size back from the file.
        camera.takePicture(null, null, (data, cam) -> {
            File file = newFile(".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            } catch (Exception e) {
                fail();
                return;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds fills only outWidth and outHeight, without loading the pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            finishWith(MediaFile.MediaFileBuilder.newBuilder().withFilePath(file.getPath())
                    .withDisplayName(file.getName()).withSize(file.length()).withMimeType("image/jpeg")
                    .withWidth(options.outWidth).withHeight(options.outHeight)
                    .withAddTime(System.currentTimeMillis()).build());
        });
    }

    private boolean startRecording() {
        if (camera == null || busy) {
            return false;
        }
        busy = true;
        videoFile = newFile(".mp4");
        try {
            // unlock hands the camera to MediaRecorder; releaseRecorder locks it back.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // The 480p profile sets the format, the codecs and the frame size, and must come after
            // both sources are set.
            recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_480P));
            // The hint only marks the file as rotated 90 degrees; the frames keep the sensor's
            // orientation.
            recorder.setOrientationHint(90);
            recorder.setOutputFile(videoFile.getPath());
            recorder.setPreviewDisplay(holder.getSurface());
            recorder.prepare();
            recorder.start();
            // The start time is taken only after start succeeds and feeds the duration computed in
            // stopRecording.
            recordStart = SystemClock.elapsedRealtime();
        } catch (Exception e) {
            // A failed setup frees the recorder, locks the camera again and closes the screen.
            releaseRecorder();
            fail();
        }
        // Returning true consumes the long press, so no click, and so no photo, follows it.
        return true;
    }

    private void stopRecording() {
        // The duration is measured before stop, so it covers the time until the finger lifts. For
        // example, a start at 10000 ms and a release at 13500 ms give 3500.
        long duration = SystemClock.elapsedRealtime() - recordStart;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped before any frame was written
            releaseRecorder();
            fail();
            return;
        }
        releaseRecorder();
        // Width and height are swapped from the profile's frame size because of the 90-degree
        // hint; a 720 by 480 frame is reported as 480 wide and 720 high.
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
        finishWith(MediaFile.MediaFileBuilder.newBuilder().withFilePath(videoFile.getPath())
                .withDisplayName(videoFile.getName()).withSize(videoFile.length()).withMimeType("video/mp4")
                .withWidth(profile.videoFrameHeight).withHeight(profile.videoFrameWidth)
                .withLastModified(duration).withAddTime(System.currentTimeMillis()).build());
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            // Locking takes the camera back from MediaRecorder so this activity can use and
            // release it.
            camera.lock();
        }
    }

    private void fail() {
        busy = false;
        setResult(RESULT_OK);
        finish();
    }

    private void finishWith(MediaFile file) {
        ArrayList<MediaFile> items = new ArrayList<>();
        items.add(file);
        setResult(RESULT_OK, new Intent().putExtra("extra_result_items", items));
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The recorder goes first because it still holds the unlocked camera. Clearing holder then
        // keeps openCamera idle until a new surface appears.
        if (recorder != null) {
            releaseRecorder();
        }
        releaseCamera();
        this.holder = null;
    }
}
