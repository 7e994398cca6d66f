/*
 * Runs the album screen against a fake media store and checks both the grid layout and the result
 * of picking. Photos are loaded off the main thread, so the test polls the adapter while it idles
 * the main looper. Once loaded, the grid is measured and laid out so its child views exist to be
 * tapped, and the confirm button returns the picked files in the order they were picked.
 */
package com.cynolio.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cynolio.imagepicker.factory.ImageLoaderFactory;
import com.cynolio.imagepicker.factory.PickerOptions;
import com.cynolio.imagepicker.ui.ImageGridActivity;
import com.cynolio.imagepicker.video.MediaFolderTest;
import com.cynolio.model.MediaFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * X1 / M6: the album screen lists the device's photos grouped by day and returns the picked ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageGridScreenTest {

    /**
     * A day in seconds, because the date value of each fake image row is in seconds.
     */
    private static final long DAY = 24 * 3600;

    /**
     * Depth-first search for the first RecyclerView under the given view, or null if there is
     * none.
     */
    private static RecyclerView findGrid(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findGrid(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void albumShowsPhotosByDayAndReturnsThePickedOnesInOrder() throws Exception {
        // The fake store's rows are static and shared with other tests, so they are cleared first.
        MediaFolderTest.FakeMediaStore.images.clear();
        // a minute apart on one day, and three days earlier
        long today = 1_700_000_000L;
        MediaFolderTest.FakeMediaStore.images.add(new Object[]{"a.jpg", "/sdcard/DCIM/Camera/a.jpg", 10, 1, 1, "image/jpeg", today, 1});
        MediaFolderTest.FakeMediaStore.images.add(new Object[]{"b.jpg", "/sdcard/DCIM/Camera/b.jpg", 10, 1, 1, "image/jpeg", today - 60, 2});
        MediaFolderTest.FakeMediaStore.images.add(new Object[]{"c.jpg", "/sdcard/Pictures/c.jpg", 10, 1, 1, "image/jpeg", today - 3 * DAY, 3});
        // Registers the fake provider under the media authority, so the screen's queries read
        // these rows.
        Robolectric.setupContentProvider(MediaFolderTest.FakeMediaStore.class, MediaStore.AUTHORITY);
        // Grants both the newer and older read permission, so the screen finds access whichever
        // one it checks.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The picker manager is a singleton, so config and selection from earlier tests are
        // cleared first.
        ImagePickerManager.getInstance().reset();
        ImagePickerManager.getInstance().setConfig(ImageLoaderFactory.create().setMediaType(PickerOptions.MediaType.Image)
                .setMultiMode(true).setSelectLimit(9).setShowCamera(true));

        ImageGridActivity activity = Robolectric.buildActivity(ImageGridActivity.class).setup().get();
        RecyclerView grid = findGrid(activity.getWindow().getDecorView());
        // Waits up to 100 rounds of 20 ms for the load to finish, idling the main looper so
        // results posted back to it are delivered.
        for (int i = 0; i < 100 && grid.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        // camera tile, then per day a header and its photos
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            types.add(grid.getAdapter().getItemViewType(i));
        }
        // Type 3 is the camera tile, 2 a day header and 0 a photo: a and b under the newer day,
        // then c under the day three days earlier.
        assertEquals(List.of(3, 2, 0, 0, 2, 0), types);

        // Measure and layout give the grid real child views; without them getChildAt would find no
        // tiles.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // tap the check marks of c, then a
        ((ViewGroup) grid.getChildAt(5)).getChildAt(1).performClick();
        ((ViewGroup) grid.getChildAt(2)).getChildAt(1).performClick();
        shadowOf(getMainLooper()).idle();
        // The first child of the grid's parent is the bar, and its third child is the button that
        // returns the selection.
        ViewGroup bar = (ViewGroup) ((ViewGroup) grid.getParent()).getChildAt(0);
        bar.getChildAt(2).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        ArrayList<MediaFile> picked = (ArrayList<MediaFile>) result.getSerializableExtra("extra_result_items");
        assertEquals(2, picked.size());
        // c was tapped first, so it comes first, ahead of its place in the grid.
        assertEquals("/sdcard/Pictures/c.jpg", picked.get(0).getFilePath());
        assertEquals("/sdcard/DCIM/Camera/a.jpg", picked.get(1).getFilePath());
    }
}
