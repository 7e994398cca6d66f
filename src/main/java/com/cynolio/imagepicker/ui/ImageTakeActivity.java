/*
 * Runs a one-photo capture flow: request camera permission if needed, have the system camera write
 * a JPEG into the app cache, let ImagePreviewRetakeActivity confirm or retake it, then optionally
 * crop. Each step's outcome arrives in onActivityResult keyed by request code, and photoFile,
 * saved across recreation, ties the camera launch to its result. A refused permission, a missing
 * camera app or a cancelled capture finish without setting a result.
 */
package com.cynolio.imagepicker.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.cynolio.common.inputfilter.FileUriUtil;
import com.cynolio.imagepicker.ImagePickerManager;
import com.cynolio.model.MediaFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 拍一张照片：交给系统相机拍到缓存目录，再到 ImagePreviewRetakeActivity 确认或重拍；
 * 选项要求裁剪时接着进裁剪页。结果放在 "extra_result_items"。
 */
public class ImageTakeActivity extends ImageBaseActivity {

    private static final int REQUEST_PERMISSION = 1;
    private static final int REQUEST_CAMERA = 1005;
    private static final int REQUEST_CONFIRM = 1009;
    private static final int REQUEST_CROP = 1004;

    private ImagePickerManager manager;
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = ImagePickerManager.getInstance();
        // On recreation the camera or a later step is already running, so only photoFile is
        // restored and nothing is relaunched; that step's result still arrives in
        // onActivityResult.
        if (savedInstanceState != null) {
            photoFile = (File) savedInstanceState.getSerializable("photo");
            return;
        }
        if (checkPermission(Manifest.permission.CAMERA)) {
            takePicture();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the target file so the capture can be checked even if this activity is recreated
        // while the camera app is in front.
        outState.putSerializable("photo", photoFile);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grant array, as for an interrupted request, counts as denial and closes the
        // flow.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePicture();
        } else {
            finish();
        }
    }

    private void takePicture() {
        File dir = new File(getCacheDir(), "camera");
        dir.mkdirs();
        // The millisecond timestamp gives each retake a new file name instead of overwriting the
        // earlier shot.
        photoFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriUtil.getUriForFile(this, photoFile));
        // Lets the camera app write through the content URI it is given.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            showToast("没有可用的相机");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            // A zero length means the camera wrote nothing there, since File.length is also 0 for
            // a missing file, even when it reported RESULT_OK.
            if (resultCode == RESULT_OK && photoFile.length() > 0) {
                ImagePreviewRetakeActivity.launch(this, toMediaFile(photoFile));
            } else {
                finish();
            }
        } else if (requestCode == REQUEST_CONFIRM) {
            // Any non-OK result from the confirm page, back included, starts a new capture with a
            // fresh file.
            if (resultCode != RESULT_OK) {
                // 重拍
                takePicture();
                return;
            }
            ArrayList<MediaFile> images = (ArrayList<MediaFile>) data.getSerializableExtra("RESULT_EXTRA_CONFIRM_IMAGES");
            if (manager.isEnableCrop()) {
                // The crop page is started without extras; the manager's selection, cleared to
                // hold only this photo, is what gets set up for it.
                manager.clearSelection();
                manager.setSelected(images.get(0), true);
                startActivityForResult(new Intent(this, ImageCropActivity.class), REQUEST_CROP);
                return;
            }
            Intent result = new Intent();
            result.putExtra("extra_result_items", images);
            setResult(RESULT_OK, result);
            finish();
        } else if (requestCode == REQUEST_CROP) {
            // The crop page's result code and data are forwarded unchanged to this activity's
            // caller.
            setResult(resultCode, data);
            finish();
        }
    }

    private static MediaFile toMediaFile(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding bounds only reads the image header to fill outWidth and outHeight, without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(file)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            // 尺寸未知，宽高为 0
        }
        return MediaFile.MediaFileBuilder.newBuilder()
                .withFilePath(file.getPath())
                .withDisplayName(file.getName())
                .withSize(file.length())
                .withWidth(options.outWidth)
                .withHeight(options.outHeight)
                .withMimeType("image/jpeg")
                .withAddTime(System.currentTimeMillis())
                .build();
    }

    @Override
    public void releaseOnPause() {
    }

    @Override
    public void releaseOnDestroy() {
    }
}
