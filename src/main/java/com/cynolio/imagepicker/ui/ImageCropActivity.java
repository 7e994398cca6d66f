/*
 * Crops the first selected image. Crop settings are read from the ImagePickerManager singleton and
 * the image is loaded into a CropImageView, with the OK button disabled until the image is shown.
 * OK writes the cropped bitmap to a new output file. CropImageView then calls onBitmapSaved, which
 * swaps the first selected item for one that points at the cropped file and returns the whole list
 * as the activity result.
 */
package com.cynolio.imagepicker.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.cynolio.base.util.ToastUtils;
import com.cynolio.imagepicker.ImagePickerManager;
import com.cynolio.imagepicker.view.CropImageView;
import com.cynolio.media.R;
import com.cynolio.model.MediaFile;

import java.io.File;
import java.util.ArrayList;

public class ImageCropActivity extends ImageBaseActivity implements View.OnClickListener, CropImageView.OnBitmapSaveCompleteListener {

    private CropImageView cropImageView;
    private int outputWidth;
    private int outputHeight;
    /**
     * Filled from config.isFreeCrop() and passed as the last argument of saveCroppedBitmap.
     */
    private boolean isCircle;
    private ImagePickerManager config;
    private TextView titleView;
    private TextView okButton;
    private ArrayList<MediaFile> selectedItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);

        config = ImagePickerManager.getInstance();
        findViewById(R.id.btn_back).setOnClickListener(this);
        okButton = (TextView) findViewById(R.id.btn_ok);
        okButton.setText(getString(R.string.complete));
        okButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_des);
        titleView.setText(getString(R.string.photo_crop));
        cropImageView = (CropImageView) findViewById(R.id.cv_crop_image);
        cropImageView.setOnBitmapSaveCompleteListener(this);

        outputWidth = config.getCropWidth();
        outputHeight = config.getCropHeight();
        isCircle = config.isFreeCrop();
        selectedItems = config.getSelectedImages();
        // At least one image must already be selected, or get(0) throws IndexOutOfBoundsException.
        String filePath = selectedItems.get(0).getFilePath();
        cropImageView.setFocusStyle(config.getCropMode());
        // The on-screen focus box uses getOutputWidth/Height, while the saved size comes from
        // getCropWidth/Height.
        cropImageView.setFocusWidth(config.getOutputWidth());
        cropImageView.setFocusHeight(config.getOutputHeight());

        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        final View loadingView = findViewById(R.id.pb_loading);
        // Stays disabled until onLoaded, so OK cannot save from an empty crop view.
        okButton.setEnabled(false);
        // The screen's pixel size is the override, which limits how large the decoded bitmap can
        // be.
        ImagePickerManager.getInstance().getImageLoader().displayWithCallback(this, filePath,
                cropImageView, displayMetrics.widthPixels, displayMetrics.heightPixels, new com.cynolio.ImageLoader.LoadStateListener() {
                    @Override
                    public void onLoaded() {
                        loadingView.setVisibility(View.GONE);
                        okButton.setEnabled(true);
                    }

                    @Override
                    public void onFailed() {

                    }
                });
    }

    /**
     * Calculates the sample size for decoding an image within the expected bounds.
     *
     * @param expectWidth Expected width
     * @param expect      Expected height
     * @return the sample size
     */
    public int calculateSampleSize(BitmapFactory.Options options, int expectWidth, int expect) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Integer division of the longer side, with no rounding to a power of two. Example:
        // 4000x3000 into 1080x1920 gives 4000/1080 = 3. It can also give 0: 1500x800 into 2000x500
        // gives 1500/2000 = 0, which BitmapFactory treats like 1.
        int sampleSize = 1;
        if (height > expect || width > expectWidth) {
            if (width > height) {
                sampleSize = width / (expectWidth);
            } else {
                sampleSize = height / expect;
            }
        }
        return sampleSize;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.btn_ok) {
            // A false return is an immediate failure and shows a toast. On success, the result
            // comes later through onBitmapSaved, which sets the result and finishes.
            File pictureFile = config.createOutputFile(this);
            boolean success = cropImageView.saveCroppedBitmap(pictureFile,
                    outputWidth, outputHeight, isCircle);
            if (!success) {
                ToastUtils.show(this, "裁剪失败，换一张试试");
            }
        }
    }

    @Override
    public void releaseOnPause() {

    }

    @Override
    public void releaseOnDestroy() {
        // Empties Glide's memory cache when the activity is destroyed.
        config.getImageLoader().clearMemory2();
    }

    @Override
    public void onBitmapSaved(File file) {
        // remove(0) followed by add(0) replaces the first item in place, so the other items keep
        // their order. The new item is built from the removed one with its path set to the cropped
        // file.
        MediaFile mediaFile = MediaFile.MediaFileBuilder.from(selectedItems.remove(0))
                .withFilePath(file.getAbsolutePath())
                .build();
        selectedItems.add(0, mediaFile);
        Intent intent = new Intent();
        // The list goes in as a Serializable extra, because Intent has no ArrayList overload of
        // putExtra.
        intent.putExtra("extra_result_items", selectedItems);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBitmapSaveFailed(File file) {

    }
}
