/*
 * Starts the image picker screens for a result, from either an Activity or a Fragment. The grid
 * and take launchers first store the given PickerOptions in the ImagePickerManager singleton and
 * then start the screen, so the options travel through shared state rather than the Intent. The
 * preview launchers pass the item list and a start index as Intent extras instead. Results come
 * back to the caller's onActivityResult under the request code given here.
 */
package com.cynolio;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.cynolio.imagepicker.ImagePickerManager;
import com.cynolio.imagepicker.factory.PickerOptions;
import com.cynolio.imagepicker.ui.ImageGridActivity;
import com.cynolio.imagepicker.ui.ImagePreviewActivity;
import com.cynolio.imagepicker.ui.ImagePreviewDelActivity;
import com.cynolio.imagepicker.ui.ImageTakeActivity;
import com.cynolio.model.MediaFile;

import java.util.ArrayList;

public class ImageLauncher {

    private static final String TAG = "com.cynolio.e";

    public ImageLauncher() {
    }

    public static void startImageGrid(Activity context, int requestCode, @NonNull PickerOptions options) {
        // The options must be stored before the activity starts, because they live in the
        // singleton and not in the Intent; each launch replaces the options stored by the previous
        // one.
        ImagePickerManager.getInstance().setConfig(options);
        context.startActivityForResult(new Intent(context, ImageGridActivity.class), requestCode);
    }

    public static void startImageGrid(Fragment fragment, int requestCode, @NonNull PickerOptions options) {
        ImagePickerManager.getInstance().setConfig(options);
        // The Intent is built from the host activity, so the fragment must be attached, or
        // getActivity() returns null; the result is still delivered to the fragment itself.
        fragment.startActivityForResult(new Intent(fragment.getActivity(), ImageGridActivity.class), requestCode);
    }

    public static void startImageTake(Activity context, int requestCode, @NonNull PickerOptions options) {
        ImagePickerManager.getInstance().setConfig(options);
        context.startActivityForResult(new Intent(context, ImageTakeActivity.class), requestCode);
    }

    public static void startImageTake(Fragment fragment, int requestCode, @NonNull PickerOptions options) {
        ImagePickerManager.getInstance().setConfig(options);
        fragment.startActivityForResult(new Intent(fragment.getActivity(), ImageTakeActivity.class), requestCode);
    }

    public static void startImagePreview(Activity context, ArrayList<MediaFile> dataSource, int requestCode) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        // Uses the same two extra keys as startImagePreviewDel, but this variant always opens at
        // index 0.
        intent.putExtra("extra_image_items",dataSource);
        intent.putExtra("selected_image_position", 0);
        context.startActivityForResult(intent, requestCode);
    }

    public static void startImagePreviewDel(Activity context, int position, ArrayList<MediaFile> dataSource, int requestCode) {
        Intent intent = new Intent(context, ImagePreviewDelActivity.class);
        intent.putExtra("extra_image_items", dataSource);
        // position is the start index into dataSource and is not range-checked here.
        intent.putExtra("selected_image_position", position);
        context.startActivityForResult(intent, requestCode);
    }

}
