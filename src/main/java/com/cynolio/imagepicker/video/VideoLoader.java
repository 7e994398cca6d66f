/*
 * Reads videos from MediaStore for the picker. It overrides MediaLoader's hooks with the external
 * video table, a fixed projection, no selection and a page size of 20. readItems turns cursor rows
 * into MediaFile items and groups them into ImageFolder entries, one per parent directory, adding
 * each item to both the flat list and its folder.
 */
package com.cynolio.imagepicker.video;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.cynolio.model.MediaFile;

import java.io.File;
import java.util.ArrayList;

public class VideoLoader extends MediaLoader {
    /**
     * With no selection and no arguments, the query matches every row of the video table.
     */
    private final static String SELECTION = null;
    private static final String[] SELECTION_ARGS = null;
    /**
     * readItems looks columns up by name, so their order here does not matter. Each column it
     * reads must be listed here, though, or getColumnIndexOrThrow throws IllegalArgumentException.
     */
    private final String[] projection = {
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DURATION,
    };

    VideoLoader(FragmentActivity activity, String exception) {
        super(activity, exception);
    }

    @Override
    protected Uri getContentUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected String[] getProjection() {
        return projection;
    }

    @Override
    protected String[] getSelectionArgs() {
        return SELECTION_ARGS;
    }

    @NonNull
    @Override
    protected String getSelection() {
        return SELECTION;
    }

    @Override
    protected void readItems(Cursor cursor, ArrayList<MediaFile> resultItems,
                               ArrayList<ImageFolder> resultFolders) {
        // moveToFirst is false for an empty cursor, so both lists stay unchanged.
        if (cursor.moveToFirst()) {
            int displayNameIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
            int pathIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            int sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
            int widthIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH);
            int heightIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT);
            int dateIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED);
            int mimeTypeIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE);
            int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            int durationIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
            do {
                String mimeType = cursor.getString(mimeTypeIndex);
                // Rows with an empty MIME type or one containing "tiff" are skipped. Inside a
                // do-while, continue jumps to the moveToNext condition, so skipping still advances
                // the cursor.
                if (TextUtils.isEmpty(mimeType) || mimeType.contains("tiff"))
                    continue;
                String path = cursor.getString(pathIndex);
                if (TextUtils.isEmpty(path))
                    continue;
                long fileSize = cursor.getLong(sizeIndex);
                File file = new File(path);
                // When MediaStore reports size 0, the length on disk is used instead, which is
                // also 0 if the file is missing.
                if (fileSize == 0) {
                    fileSize = file.length();
                }
                String name = cursor.getString(displayNameIndex);
                int width = cursor.getInt(widthIndex);
                int height = cursor.getInt(heightIndex);
                long addTime = cursor.getLong(dateIndex);
                long id = cursor.getLong(idIndex);
                long duration = cursor.getLong(durationIndex);

                // DATE_ADDED is in seconds and is multiplied by 1000 to get milliseconds, so 1500
                // becomes 1,500,000. The row's duration is stored through withLastModified.
                MediaFile item = MediaFile.MediaFileBuilder
                        .newBuilder()
                        .withDisplayName(name)
                        .withFilePath(path)
                        .withSize(fileSize)
                        .withWidth(width)
                        .withHeight(height)
                        .withMimeType(mimeType)
                        .withAddTime(addTime * 1000)
                        .withId(id)
                        .withLastModified(duration)
                        .build();
                // The item is added before the parent check, so a file with no parent still
                // appears in the flat list, just in no folder.
                resultItems.add(item);

                File parentFile = file.getParentFile();
                if (parentFile == null)
                    continue;
                // The lookup object has only name and path set, so an existing folder is found
                // only if ImageFolder.equals compares those fields.
                ImageFolder imageFolder = new ImageFolder();
                imageFolder.name = parentFile.getName();
                imageFolder.path = parentFile.getAbsolutePath();
                if (!resultFolders.contains(imageFolder)) {
                    ArrayList<MediaFile> items = new ArrayList<>();
                    items.add(item);
                    // The first row of each folder, in cursor order, becomes its cover.
                    imageFolder.cover = item;
                    imageFolder.images = items;
                    resultFolders.add(imageFolder);
                } else {
                    // update existing folder
                    ImageFolder folder = resultFolders.get(resultFolders.indexOf(imageFolder));
                    folder.images.add(item);
                }
            } while (cursor.moveToNext());
        }
    }


    @Override
    protected int getPageSize() {
        // MediaLoader receives 20 as the page size.
        return 20;
    }


}
