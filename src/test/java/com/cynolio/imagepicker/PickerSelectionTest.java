/*
 * Checks the rules the picker manager applies before it adds a file to the selection: the count
 * limit, single mode, and not mixing photos with videos or taking videos of the wrong length. The
 * manager is a shared singleton, so setUp resets it before each test and each test sets its own
 * options.
 */
package com.cynolio.imagepicker;

import android.app.Application;
import android.content.Context;

import com.cynolio.imagepicker.factory.ImageLoaderFactory;
import com.cynolio.imagepicker.factory.PickerOptions;
import com.cynolio.model.MediaFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The picker's selection rules, with the options the album and avatar screens pass.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PickerSelectionTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ImagePickerManager manager;

    @Before
    public void setUp() {
        manager = ImagePickerManager.getInstance();
        manager.reset();
    }

    /**
     * The third value is stored as the file's last-modified value, which is what the video length
     * checks below respond to.
     */
    private static MediaFile media(String path, String mimeType, long durationMs) {
        return MediaFile.MediaFileBuilder.newBuilder().withFilePath(path).withMimeType(mimeType)
                .withLastModified(durationMs).build();
    }

    /**
     * Selects the way the screens do: only when validation returns no message, and it reports
     * whether the item was added.
     */
    private boolean select(MediaFile item) {
        if (manager.validateSelection(context, item) != null) {
            return false;
        }
        manager.setSelected(item, true);
        return true;
    }

    @Test
    public void selectionStopsAtTheLimitAndKeepsItsOrder() {
        manager.setConfig(ImageLoaderFactory.create().setMultiMode(true).setSelectLimit(2));
        MediaFile a = media("/p/a.jpg", "image/jpeg", 0);
        MediaFile b = media("/p/b.jpg", "image/jpeg", 0);
        MediaFile c = media("/p/c.jpg", "image/jpeg", 0);

        select(a);
        select(b);
        // The index is the 1-based place in the selection order, so the second pick is 2.
        assertEquals(2, manager.getSelectedIndex(b));
        // With two picked, a third gets a message that names the limit of 2.
        assertEquals("最多选择2张图片", manager.validateSelection(context, c));

        manager.setSelected(a, false);
        // Unselecting a moves b up to 1; an item that is not selected has index 0.
        assertEquals(1, manager.getSelectedIndex(b));
        assertEquals(0, manager.getSelectedIndex(a));
        assertNull(manager.validateSelection(context, c));
    }

    @Test
    public void singleModeTakesOneItemWhateverTheLimit() {
        // Single mode caps the selection at one, whatever limit is set.
        manager.setConfig(ImageLoaderFactory.create().setMultiMode(false).setSelectLimit(9));
        select(media("/p/a.jpg", "image/jpeg", 0));

        assertEquals("最多选择1张图片", manager.validateSelection(context, media("/p/b.jpg", "image/jpeg", 0)));
    }

    @Test
    public void albumTakesPhotosOrOneVideoOfAllowedLength() {
        manager.setConfig(ImageLoaderFactory.create().setMediaType(PickerOptions.MediaType.All)
                .setMultiMode(true).setSelectLimit(9));
        MediaFile photo = media("/p/a.jpg", "image/jpeg", 0);
        MediaFile video = media("/v/a.mp4", "video/mp4", 10_000);

        select(photo);
        // Once a photo is picked, a video is refused with a message, and the reverse also holds
        // below.
        assertEquals("不能同时选择图片和视频", manager.validateSelection(context, video));

        manager.clearSelection();
        select(video);
        // Only one video can be picked even though the limit is 9.
        assertEquals("最多选择1个视频", manager.validateSelection(context, media("/v/b.mp4", "video/mp4", 10_000)));
        assertEquals("不能同时选择图片和视频", manager.validateSelection(context, photo));

        manager.clearSelection();
        // A length of 500 is refused as too short, and 61000 as over the 60 second cap.
        assertEquals("视频时长太短", manager.validateSelection(context, media("/v/c.mp4", "video/mp4", 500)));
        assertEquals("视频时长不能超过60秒", manager.validateSelection(context, media("/v/d.mp4", "video/mp4", 61_000)));
    }
}
