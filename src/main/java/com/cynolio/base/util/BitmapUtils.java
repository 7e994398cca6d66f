package com.cynolio.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapUtils {

    public interface SaveCallback {
        void onSuccess();

        void onFailure();

        /** Asked before the file is written; true drops the save without a callback. */
        boolean isCancelled();
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, boolean recycle) {
        return FileUtils.saveBitmap(bitmap, path, recycle);
    }

    /**
     * Decodes the image at sourcePath and writes it to targetPath (JPEG unless it ends ".png").
     */
    public static void saveBitmap(String sourcePath, String targetPath, SaveCallback callback) {
        Bitmap bitmap = BitmapFactory.decodeFile(sourcePath);
        if (callback.isCancelled()) {
            if (bitmap != null) bitmap.recycle();
            return;
        }
        if (FileUtils.saveBitmap(bitmap, targetPath, true)) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }
}
