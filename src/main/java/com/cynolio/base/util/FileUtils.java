package com.cynolio.base.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class FileUtils {

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Writes the bitmap to path, as PNG for a ".png" path and JPEG otherwise, creating the
     * folders; recycles the bitmap afterwards when recycle is set. False on any failure.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, boolean recycle) {
        if (bitmap == null || bitmap.isRecycled() || TextUtils.isEmpty(path)) return false;
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        boolean png = path.toLowerCase().endsWith(".png");
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (recycle) bitmap.recycle();
        }
    }
}
