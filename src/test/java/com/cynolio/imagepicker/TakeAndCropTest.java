/*
 * Runs the single-photo capture path: the take screen starts the camera, reads the photo from the
 * output file, starts the confirm screen with it, then the crop screen, and finishes with the crop
 * result. The test plays the camera and both screens by writing the file and delivering each
 * result in turn. A second test crops a real bitmap with the crop view and checks the saved
 * pixels, which needs native graphics so bitmaps encode and decode for real.
 */
package com.cynolio.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.cynolio.imagepicker.factory.ImageLoaderFactory;
import com.cynolio.imagepicker.ui.ImageCropActivity;
import com.cynolio.imagepicker.ui.ImagePreviewRetakeActivity;
import com.cynolio.imagepicker.ui.ImageTakeActivity;
import com.cynolio.imagepicker.view.CropImageView;
import com.cynolio.model.MediaFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * X2: taking a picture for an avatar or club icon, confirming it and cropping it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TakeAndCropTest {

    @Test
    public void takenPhotoIsConfirmedThenCropped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Camera permission is granted up front so the screen starts the capture intent at once.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ImagePickerManager.getInstance().reset();
        // Crop on with one picture in single mode, the options used when taking an avatar.
        ImagePickerManager.getInstance().setConfig(ImageLoaderFactory.create().setShowCamera(true)
                .setMultiMode(false).setSelectLimit(1).setCrop(true));

        ImageTakeActivity activity = Robolectric.buildActivity(ImageTakeActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera app writes the photo where it was told
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The last path segment of the output URI is the file's name in the cache's camera folder,
        // so the test writes a 400 by 300 JPEG there as the camera app would.
        File photo = new File(new File(app.getCacheDir(), "camera"), output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result intent is null, so the screen has to take the photo from the output file it
        // chose.
        shadow.receiveResult(capture, Activity.RESULT_OK, null);

        Intent confirm = shadow.getNextStartedActivityForResult().intent;
        assertEquals(ImagePreviewRetakeActivity.class.getName(), confirm.getComponent().getClassName());
        ArrayList<MediaFile> shown = (ArrayList<MediaFile>) confirm.getSerializableExtra("extra_image_items");
        assertEquals(photo.getPath(), shown.get(0).getFilePath());
        // The width comes from the file written above, 400.
        assertEquals(400, shown.get(0).getWidth());
        // The confirm screen answers with the same list under its confirm key.
        shadow.receiveResult(confirm, Activity.RESULT_OK, new Intent().putExtra("RESULT_EXTRA_CONFIRM_IMAGES", shown));

        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(ImageCropActivity.class.getName(), crop.getComponent().getClassName());
        // The confirmed photo is already in the manager's selection when cropping starts.
        assertEquals(photo.getPath(), ImagePickerManager.getInstance().getSelectedImages().get(0).getFilePath());
        Intent cropped = new Intent().putExtra("extra_result_items", shown);
        // Handing back the crop result ends the flow: the take screen sets RESULT_OK and finishes.
        shadow.receiveResult(crop, Activity.RESULT_OK, cropped);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cropSavesTheFramedPartAtTheOutputSize() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CropImageView view = new CropImageView(app);
        File[] saved = new File[1];
        view.setOnBitmapSaveCompleteListener(new CropImageView.OnBitmapSaveCompleteListener() {
            @Override
            public void onBitmapSaved(File file) {
                saved[0] = file;
            }

            @Override
            public void onBitmapSaveFailed(File file) {
            }
        });
        // left half red, right half blue; a centred square frame of 400 px
        Bitmap source = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        for (int x = 400; x < 800; x++) {
            for (int y = 0; y < 400; y++) {
                source.setPixel(x, y, Color.BLUE);
            }
        }
        // A 400 by 400 frame in the middle of an 800 by 800 view over the 800 by 400 picture
        // covers its central square, where red meets blue.
        view.setFocusWidth(400);
        view.setFocusHeight(400);
        view.setImageDrawable(new BitmapDrawable(app.getResources(), source));
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 800);

        File out = new File(app.getCacheDir(), "crop.jpg");
        // The saved output is scaled to 100 by 100, and the call returns true once the listener
        // has been given the file.
        assertTrue(view.saveCroppedBitmap(out, 100, 100, false));

        assertEquals(out, saved[0]);
        Bitmap result;
        try (java.io.FileInputStream in = new java.io.FileInputStream(out)) {
            result = BitmapFactory.decodeStream(in);
        }
        assertEquals(100, result.getWidth());
        assertEquals(100, result.getHeight());
        // the frame shows the middle of the picture: red on its left, blue on its right
        assertTrue(Color.red(result.getPixel(10, 50)) > 200 && Color.blue(result.getPixel(10, 50)) < 60);
        assertTrue(Color.blue(result.getPixel(90, 50)) > 200 && Color.red(result.getPixel(90, 50)) < 60);
    }
}
