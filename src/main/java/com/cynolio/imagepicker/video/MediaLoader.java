/*
 * Reads rows from a MediaStore table on a shared background thread, turns each into a MediaFile
 * and groups the items by parent directory into ImageFolder entries. The static load runs the
 * image query and, when the type asks for it, the video query through VideoLoader, merges them
 * into one newest-first list, then posts items and folders, headed by an all-media folder, to the
 * main thread. Subclasses change the table and query through the protected getters that query and
 * readItems consult.
 */
package com.cynolio.imagepicker.video;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.cynolio.imagepicker.factory.PickerOptions;
import com.cynolio.model.MediaFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 从媒体库（ContentResolver 查询 MediaStore）读出图片，按所在目录分组。子类换成别的表，例如 VideoLoader。
 * 查询在后台线程按页进行，结果回到主线程。
 */
public class MediaLoader {

    public interface Callback {
        void onLoaded(ArrayList<MediaFile> items, ArrayList<ImageFolder> folders);
    }

    /**
     * One worker thread shared by every load call, so loads run one after another in submission
     * order.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private final String[] projection = {
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media._ID,
    };

    protected final FragmentActivity activity;
    /**
     * 排序，空为按加入时间从新到旧。
     */
    private final String sortOrder;

    public MediaLoader(FragmentActivity activity, String sortOrder) {
        this.activity = activity;
        this.sortOrder = TextUtils.isEmpty(sortOrder) ? MediaStore.MediaColumns.DATE_ADDED + " DESC" : sortOrder;
    }

    protected Uri getContentUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    protected String[] getProjection() {
        return projection;
    }

    protected String getSelection() {
        return null;
    }

    protected String[] getSelectionArgs() {
        return null;
    }

    protected int getPageSize() {
        return 100;
    }

    /**
     * 在后台读出 type 要的图片和 / 或视频，回到主线程交给 callback。文件夹列表第一项是“全部”，
     * 全部媒体按加入时间从新到旧排列。
     */
    public static void load(FragmentActivity activity, PickerOptions.MediaType type, Callback callback) {
        ContentResolver resolver = activity.getContentResolver();
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            ArrayList<MediaFile> items = new ArrayList<>();
            ArrayList<ImageFolder> folders = new ArrayList<>();
            if (type != PickerOptions.MediaType.Video) {
                // Image results fill items and folders directly; videos go into separate lists so
                // that merge can combine and re-sort them.
                new MediaLoader(activity, null).query(resolver, items, folders);
            }
            if (type != PickerOptions.MediaType.Image) {
                ArrayList<MediaFile> videos = new ArrayList<>();
                ArrayList<ImageFolder> videoFolders = new ArrayList<>();
                new VideoLoader(activity, null).query(resolver, videos, videoFolders);
                merge(items, folders, videos, videoFolders);
            }
            // withAllFolder runs on the main thread inside the posted task, and the callback gets
            // the same items list that the all folder holds.
            main.post(() -> callback.onLoaded(items, withAllFolder(items, folders)));
        });
    }

    static void merge(ArrayList<MediaFile> items, ArrayList<ImageFolder> folders,
                      ArrayList<MediaFile> moreItems, ArrayList<ImageFolder> moreFolders) {
        items.addAll(moreItems);
        // Re-sorts by add time, newest first, because the two lists were ordered separately.
        // Folder contents are not re-sorted: a directory holding both kinds keeps its images
        // first, its videos appended after them, and its image cover.
        Collections.sort(items, (a, b) -> Long.compare(b.getAddTime(), a.getAddTime()));
        for (ImageFolder folder : moreFolders) {
            // indexOf uses ImageFolder.equals, so a video folder with the same path and name joins
            // the existing image folder.
            int index = folders.indexOf(folder);
            if (index < 0) {
                folders.add(folder);
            } else {
                folders.get(index).images.addAll(folder.images);
            }
        }
    }

    static ArrayList<ImageFolder> withAllFolder(ArrayList<MediaFile> items, ArrayList<ImageFolder> folders) {
        ArrayList<ImageFolder> result = new ArrayList<>(folders.size() + 1);
        // With no items the result is empty, because folders only ever receive items that were
        // also added to the flat list.
        if (!items.isEmpty()) {
            ImageFolder all = new ImageFolder();
            all.name = "全部";
            all.path = "/";
            // The newest item, given merge's sort or the default newest-first query order that
            // load uses.
            all.cover = items.get(0);
            all.images = items;
            result.add(all);
        }
        result.addAll(folders);
        return result;
    }

    /**
     * 一页一页查，直到某页不满。
     */
    void query(ContentResolver resolver, ArrayList<MediaFile> items, ArrayList<ImageFolder> folders) {
        int pageSize = getPageSize();
        long firstId = -1;
        // Before Android O the Bundle query with limit and offset is unavailable, so one unpaged
        // query reads every row.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            try (Cursor cursor = resolver.query(getContentUri(), getProjection(), getSelection(), getSelectionArgs(), sortOrder)) {
                if (cursor != null) {
                    readItems(cursor, items, folders);
                }
            } catch (RuntimeException e) {
                // 没有读取权限或媒体库不可用
            }
            return;
        }
        // Example with pageSize 100 and 250 rows: offsets 0, 100 and 200 return 100, 100 and 50
        // rows, and the short last page ends the loop; with exactly 200 rows a third, empty page
        // ends it.
        for (int offset = 0; ; offset += pageSize) {
            Bundle args = new Bundle();
            args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, getSelection());
            args.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, getSelectionArgs());
            args.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
            args.putInt(ContentResolver.QUERY_ARG_LIMIT, pageSize);
            args.putInt(ContentResolver.QUERY_ARG_OFFSET, offset);
            int count;
            try (Cursor cursor = resolver.query(getContentUri(), getProjection(), args, null)) {
                if (cursor == null) {
                    return;
                }
                count = cursor.getCount();
                // The repeated page is detected before readItems, so its rows are never added
                // twice, and returning here keeps the loop from requesting identical pages
                // forever.
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                    if (offset == 0) {
                        firstId = id;
                    } else if (id == firstId) {
                        // 提供者忽略了分页参数，这一页和第一页相同
                        return;
                    }
                }
                readItems(cursor, items, folders);
            } catch (RuntimeException e) {
                // 没有读取权限或媒体库不可用
                return;
            }
            // 提供者不支持分页时第一页就是全部
            if (count != pageSize) {
                return;
            }
        }
    }

    protected void readItems(Cursor cursor, ArrayList<MediaFile> resultItems, ArrayList<ImageFolder> resultFolders) {
        // Also guards an empty cursor, since the do-while below needs a current row.
        if (!cursor.moveToFirst()) {
            return;
        }
        int nameIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
        int pathIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        int sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
        int widthIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH);
        int heightIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT);
        int mimeTypeIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE);
        int dateIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);
        int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
        do {
            String path = cursor.getString(pathIndex);
            String mimeType = cursor.getString(mimeTypeIndex);
            if (TextUtils.isEmpty(path) || TextUtils.isEmpty(mimeType)) {
                // In a do-while, continue jumps to the moveToNext condition, so a row without a
                // path or MIME type is skipped rather than ending the loop.
                continue;
            }
            File file = new File(path);
            long size = cursor.getLong(sizeIndex);
            // A stored size of 0 falls back to the file's length on disk. DATE_ADDED is in seconds
            // and becomes milliseconds, e.g. 5 becomes 5000, the unit merge compares.
            MediaFile item = MediaFile.MediaFileBuilder.newBuilder()
                    .withDisplayName(cursor.getString(nameIndex))
                    .withFilePath(path)
                    .withSize(size != 0 ? size : file.length())
                    .withWidth(cursor.getInt(widthIndex))
                    .withHeight(cursor.getInt(heightIndex))
                    .withMimeType(mimeType)
                    .withAddTime(cursor.getLong(dateIndex) * 1000)
                    .withId(cursor.getLong(idIndex))
                    .build();
            resultItems.add(item);
            addToFolder(file, item, resultFolders);
        } while (cursor.moveToNext());
    }

    /**
     * 按父目录归入文件夹，第一项做封面。
     */
    static void addToFolder(File file, MediaFile item, ArrayList<ImageFolder> folders) {
        File parent = file.getParentFile();
        // An item whose path has no parent directory stays in the flat list but joins no folder.
        if (parent == null) {
            return;
        }
        // Built first as a probe for indexOf; if no equal folder exists, the probe itself is added
        // with this item, the first seen for that directory, as its cover.
        ImageFolder folder = new ImageFolder();
        folder.name = parent.getName();
        folder.path = parent.getAbsolutePath();
        int index = folders.indexOf(folder);
        if (index < 0) {
            folder.cover = item;
            folder.images = new ArrayList<>();
            folders.add(folder);
        } else {
            folder = folders.get(index);
        }
        folder.images.add(item);
    }
}
