/*
 * Tests how the media picker's loaders turn media store rows into a flat item list and
 * per-directory folders. The first test registers FakeMediaStore under the MediaStore authority,
 * so MediaLoader.query reads the static rows through a real content resolver. The second test
 * feeds VideoLoader.readItems a hand-built cursor, merges its output with one photo folder, and
 * asks for the list with an all-items folder in front. Checks cover folder names with counts,
 * cover identity, millisecond times and order.
 */
package com.cynolio.imagepicker.video;

import android.app.Application;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.cynolio.model.MediaFile;
import com.cynolio.start.ReadOnlyProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * The picker reads the media store and groups what it finds by folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaFolderTest {

    /**
     * Media store rows: name, path, size, width, height, mime type, added (s), id [, duration].
     */
    public static class FakeMediaStore extends ReadOnlyProvider {
        /**
         * Static, so every query and both tests share it. Each row must list its values in the
         * column order of the projection the loader asks for, as the class comment gives.
         */
        public static final List<Object[]> images = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor takes whatever projection the caller sends and ignores the selection and
            // sort order, so every stored row comes back in list order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : images) {
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    /**
     * Renders each folder as name:count; a Camera folder holding two items gives "Camera:2". This
     * lets whole folder lists be compared in one assertion.
     */
    private static List<String> names(List<ImageFolder> folders) {
        List<String> names = new ArrayList<>();
        for (ImageFolder folder : folders) {
            names.add(folder.name + ":" + folder.images.size());
        }
        return names;
    }

    @Test
    public void imagesAreGroupedByTheirDirectoryWithTheFirstAsCover() {
        // Cleared first because the list is static and would otherwise carry rows from another
        // test.
        FakeMediaStore.images.clear();
        FakeMediaStore.images.add(new Object[]{"a.jpg", "/sdcard/DCIM/Camera/a.jpg", 10, 1, 1, "image/jpeg", 300, 1});
        FakeMediaStore.images.add(new Object[]{"b.png", "/sdcard/Pictures/b.png", 10, 1, 1, "image/png", 200, 2});
        FakeMediaStore.images.add(new Object[]{"c.jpg", "/sdcard/DCIM/Camera/c.jpg", 10, 1, 1, "image/jpeg", 100, 3});
        // This row has no path, and the test expects it to be left out, so four rows give three
        // items.
        FakeMediaStore.images.add(new Object[]{"d.jpg", null, 10, 1, 1, "image/jpeg", 50, 4});
        // Binds the fake under MediaStore.AUTHORITY, so resolver queries on media store uris reach
        // FakeMediaStore.query.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);

        ArrayList<MediaFile> items = new ArrayList<>();
        ArrayList<ImageFolder> folders = new ArrayList<>();
        new MediaLoader(null, null).query(RuntimeEnvironment.getApplication().getContentResolver(), items, folders);

        assertEquals(3, items.size());
        assertEquals(List.of("Camera:2", "Pictures:1"), names(folders));
        assertSame(items.get(0), folders.get(0).cover);
        // Added time comes in seconds and is kept in milliseconds, so 300 s becomes 300_000 ms.
        // The newest row, a.jpg, is expected first and as the Camera cover.
        assertEquals(300_000L, items.get(0).getAddTime());
    }

    @Test
    public void videosJoinThePhotoFoldersBehindAnAllFolderNewestFirst() {
        String[] columns = {MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION};
        MatrixCursor cursor = new MatrixCursor(columns);
        cursor.addRow(new Object[]{"v.mp4", "/sdcard/DCIM/Camera/v.mp4", 10, 1, 1, "video/mp4", 250, 9, 4000});
        cursor.addRow(new Object[]{"w.mp4", "/sdcard/Movies/w.mp4", 10, 1, 1, "video/mp4", 50, 10, 8000});
        // This tiff image sits in the video cursor; the expected Movies:1 count shows it is not
        // taken as a video.
        cursor.addRow(new Object[]{"x.tiff", "/sdcard/Movies/x.tiff", 10, 1, 1, "image/tiff", 60, 11, 0});
        ArrayList<MediaFile> videos = new ArrayList<>();
        ArrayList<ImageFolder> videoFolders = new ArrayList<>();
        // readItems reads a cursor directly, so no provider is needed here.
        new VideoLoader(null, null).readItems(cursor, videos, videoFolders);

        ArrayList<MediaFile> items = new ArrayList<>();
        ArrayList<ImageFolder> folders = new ArrayList<>();
        MediaFile photo = MediaFile.MediaFileBuilder.newBuilder().withFilePath("/sdcard/DCIM/Camera/a.jpg")
                .withMimeType("image/jpeg").withAddTime(300_000).build();
        items.add(photo);
        // Files the photo under its parent directory name, Camera, in the photo folder list.
        MediaLoader.addToFolder(new java.io.File(photo.getFilePath()), photo, folders);
        // Merges the videos into the photo lists: v.mp4 joins the existing Camera folder and w.mp4
        // opens Movies.
        MediaLoader.merge(items, folders, videos, videoFolders);
        List<ImageFolder> all = MediaLoader.withAllFolder(items, folders);

        // The all folder counts every item (1 photo plus 2 videos = 3) and leads the list that
        // withAllFolder returns.
        assertEquals(List.of("全部:3", "Camera:2", "Movies:1"), names(all));
        // After the merge, items are expected newest first: the photo at 300 s, v.mp4 at 250 s,
        // then w.mp4 at 50 s, each times 1000.
        assertEquals(List.of(300_000L, 250_000L, 50_000L),
                List.of(items.get(0).getAddTime(), items.get(1).getAddTime(), items.get(2).getAddTime()));
        // The duration column, 4000 for v.mp4, is expected back as the first video's last-modified
        // value.
        assertEquals(4000L, videos.get(0).getLastModified());
    }
}
