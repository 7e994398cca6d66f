/*
 * Static helpers for the picker's screen measurements and for saving images into the shared
 * gallery. saveImageFile and saveImageWithSuffix copy a source image into the picture directory
 * through BitmapUtils. On success they hand the new path to saveImageToGallery, which broadcasts a
 * media scan of it and shows a toast. saveJpegToGallery and saveImageToMediaStore scan a file
 * already on disk, with the toast optional. The measurement helpers read the context's display
 * metrics and the platform status bar dimension.
 */
package com.cynolio.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import com.cynolio.base.util.BitmapUtils;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.storage.StorageUtils;
import com.cynolio.media.R;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageFileUtils {


    /**
     * 根据反射获取状态栏高度
     */
    public static int getStatusBarHeight(Context mContext) {

        // Stays -1 when the reflective lookup fails, so callers get a negative height instead of
        // an exception.
        int statusBarHeight = -1;

        try {
            // Reads the platform's internal status_bar_height resource id by reflection, then
            // resolves it to pixels through this context's resources.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object obj = clazz.newInstance();
            Field field = clazz.getField("status_bar_height");
            int temp = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = mContext.getResources().getDimensionPixelSize(temp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return statusBarHeight;
    }

    /**
     * 计算条目的大小
     */
    public static int getColumnWidth(Context mContext) {

        int width = mContext.getResources().getDisplayMetrics().widthPixels;

        int densityDpi = mContext.getResources().getDisplayMetrics().densityDpi;
        // Pixels divided by dots per inch gives the screen width in whole inches, which is used as
        // the column count with a floor of four.
        int minCount = width / densityDpi;

        if (minCount < 4) {
            minCount = 4;
        }


        // This is a 2dp gap in pixels, subtracted once for each gap between columns. Example:
        // width 1080, densityDpi 480 and density 3.0 give 2 inches, raised to 4 columns, with
        // padding 6, so (1080 - 6*3) / 4 = 265 pixels.
        int padding = (int) (2 * mContext.getResources().getDisplayMetrics().density);

        return (width - padding * (minCount - 1)) / minCount;
    }


    /**
     * 判断sd卡是否挂载
     */
    public static boolean isSdCardMounted() {

        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取屏幕尺寸
     */
    public static DisplayMetrics getDisplayMetrics2(Activity context) {
        DisplayMetrics dm;
        dm = new DisplayMetrics();

        Display display = context.getWindowManager().getDefaultDisplay();

        display.getMetrics(dm);

        return dm;
    }

    /**
     * 通过时间戳创建文件
     */
    public static File createTimestampFile(File path, String prefix, String suffix) {
        // Creates any missing parent directories so the returned path can be written; the file
        // itself is not created here.
        if (!path.exists() || !path.isDirectory()) {
            path.mkdirs();
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);

        // The name has one-second resolution, so two calls in the same second with the same prefix
        // and suffix return the same File.
        String filename = prefix + dateFormat.format(new Date(System.currentTimeMillis())) + suffix;

        return new File(path, filename);
    }

    /**
     * 通过广播更新系统图库
     */
    public static void scanFile(Context context, File file) {

        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

        Uri fileContentUri = Uri.fromFile(file);

        scanIntent.setData(fileContentUri);

        context.sendBroadcast(scanIntent);
    }

    /**
     * 保存图片文件到相册
     */
    public static void saveImageFile(final Context context, File sourceFile) {
        saveImageWithSuffix(context, sourceFile, ".jpg");
    }


    /**
     * 保存图片文件到相册（指定后缀名）
     */
    public static void saveImageWithSuffix(final Context context, File sourceFile, String suffixName) {
        // A null or missing source only shows the failure toast; no copy is made and no callback
        // runs.
        if (sourceFile == null) {
            ToastUtils.show(context, context.getString(R.string.picture_save_fail));
            return;
        } else if (!sourceFile.exists()) {
            ToastUtils.show(context, context.getString(R.string.picture_save_fail));
            return;
        }

        String pictureDir = StorageUtils.PictureDir.getPictureSubDir();

        // A null or empty suffix falls back to ".jpg".
        String suffix = TextUtils.isEmpty(suffixName) ? ".jpg" : suffixName;

        // The suffix goes after the full source name, e.g. "a.png" becomes "a.png.jpg".
        final String targetPath = pictureDir + File.separator + (sourceFile.getName() + suffix);

        // The copy finishes through this callback. Only on success is the target path scanned and
        // the saved toast shown, and the callback never reports itself cancelled.
        BitmapUtils.saveBitmap(sourceFile.getAbsolutePath(), targetPath, new BitmapUtils.SaveCallback() {
            @Override
            public void onSuccess() {
                saveImageToGallery(context, targetPath);
            }

            @Override
            public void onFailure() {

                ToastUtils.showError(context, context.getString(R.string.picture_save_fail));

            }

            @Override
            public boolean isCancelled() {
                return false;
            }
        });

    }


    /**
     * 将图像添加到Gallery
     */
    public static void saveImageToGallery(Context context, String page) {
        // A failure in the broadcast shows the failure toast instead of throwing. The media store
        // refuses a path (_data) that the app sets, so the file is scanned into the gallery.
        try {
            scanFile(context, new File(page));
            ToastUtils.show(context, R.string.saved);
        } catch (Exception e) {
            ToastUtils.showError(context, context.getString(R.string.picture_save_fail));
        }
    }


    public static void saveJpegToGallery(Context context, String page) {
        saveImageToMediaStore(context, page, "image/jpeg", true);
    }

    /**
     * 将图像添加到 Gallery
     */
    public static void saveImageToMediaStore(Context context, String page, String contentType, boolean isToast) {
        try {
            // The media store refuses a path (_data) that the app sets, so the file is scanned into
            // the gallery, which finds its type itself.
            scanFile(context, new File(page));

            // isToast decides whether either outcome is shown to the user; with it false, a
            // failure is only printed.
            if (isToast) {
                ToastUtils.show(context, R.string.saved);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (isToast) {
                ToastUtils.showError(context, context.getString(R.string.picture_save_fail));
            }
        }
    }

}
