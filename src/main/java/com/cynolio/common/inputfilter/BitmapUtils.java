/*
 * Decodes image files into Bitmaps at a reduced sample size and reads image, stream or resource
 * dimensions without loading pixels. decodeScaled reads the header size and picks a target size
 * from the ScreenUtils values by aspect ratio. It then asks BitmapSampler for a sample size and
 * decodes through decodeSampled, raising the sample size after each null result. decodeSampled
 * turns an OutOfMemoryError into null, which is what lets that retry loop work.
 */
package com.cynolio.common.inputfilter;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.cynolio.base.util.FileUtils;
import com.cynolio.base.util.ScreenUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Desc: 快速读取bitmap的工具类
 */

public class BitmapUtils {

    /**
     * 缩放图片到纹理大小
     */
    public static Bitmap decodeThumbnail(String path) {
        return decodeScaled(path, true);
    }

    /**
     * Worked case with a standard ratio of 5: a 6000x1000 image has a width/height ratio of 6 and
     * takes the first target (twice the screen width by the screen height). A 1000x1000 image
     * takes the third target (about 1.414 times each screen side). With limitToTexture,
     * BitmapSampler adjusts the sample size once more using the full image dimensions.
     */
    public static Bitmap decodeScaled(String path, boolean limitToTexture) {
        int[][] recommendSizes = {
                {ScreenUtils.screenWidth * 2, ScreenUtils.screenHeight},
                {ScreenUtils.screenWidth, ScreenUtils.screenHeight * 2},
                {(int) (ScreenUtils.screenWidth * 1.414), (int) (ScreenUtils.screenHeight * 1.414)}
        };
        int[] size = getImageSize(path);
        int[] recommendedSize = pickSize(size, recommendSizes, 5);
        int sampleSize = BitmapSampler.computeSampleSizeFit(size[0], size[1],
                recommendedSize[0], recommendedSize[1]);

        if (limitToTexture) {
            sampleSize = BitmapSampler.scaleToTextureLimit(sampleSize, size[0], size[1]);
        }

        Bitmap bitmap = decodeSampled(path, sampleSize);
        // After a null decode the sample size goes up by one, at most five more times, so a file
        // that never decodes costs six decodeSampled calls and returns null.
        int currentTry = 5;
        while (null == bitmap && currentTry > 0) {
            sampleSize++;
            bitmap = decodeSampled(path, sampleSize);
            currentTry--;
        }
        return bitmap;
    }

    /**
     * 宽高比达到基准时用recommendSizes[0]，高宽比达到基准时用recommendSizes[1]，否则用recommendSizes[2]
     *
     * @param standardRatio   作为基准的ratio
     */
    private static int[] pickSize(int[] size, int[][] recommendSizes, float standardRatio) {
        // A zero height or width gives a ratio of 0 instead of dividing by zero, so such sizes
        // fall through to the third target.
        float wRatio = size[1] == 0 ? 0f : size[0] / (float) size[1];
        float hRatio = size[0] == 0 ? 0f : size[1] / (float) size[0];
        int[] result;
        if (wRatio >= standardRatio) {
            result = recommendSizes[0];
        } else if (hRatio >= standardRatio) {
            result = recommendSizes[1];
        } else {
            result = recommendSizes[2];
        }
        return result;
    }

    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is parsed: outWidth and outHeight are filled and no pixel memory is
        // allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    public static int[] getResourceSize(Resources res, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * 读取图片，降低内存的开销
     */
    public static Bitmap decodeSampled(String path, int sampleSize) {
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at ARGB_8888 with the given sample size. An OutOfMemoryError is printed and
        // becomes null, so callers can retry with a larger sample.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = sampleSize;
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            return null;
        }
        return retryDecode(bitmap, options, path);
    }

    @TargetApi(11)
    private static Bitmap retryDecode(Bitmap bitmap, BitmapFactory.Options options, String path) {
        // If options carry a reuse bitmap that the decode did not return, it is recycled and
        // cleared before any second attempt.
        if (bitmap != options.inBitmap && options.inBitmap != null) {
            options.inBitmap.recycle();
            options.inBitmap = null;
        }
        // A null result gets exactly one more decode with the same options, and an
        // OutOfMemoryError there also gives null.
        if (bitmap == null) {
            try {
                bitmap = BitmapFactory.decodeFile(path, options);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
                return null;
            }
        }
        return bitmap;
    }

    public static int[] getImageSize(File file) {
        InputStream stream = null;
        try {
            stream = new FileInputStream(file);
            // A missing file gives {0, 0}. The stream opened here is closed in finally because
            // getStreamSize leaves closing to its caller.
            return getStreamSize(stream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return new int[]{0, 0};
        } finally {
            if (null != stream) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取输入流中图片的尺寸
     */
    public static int[] getStreamSize(InputStream inputStream) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    public static boolean saveVideoThumbnail(String videoPath, String picPath) {
        // Returns true only when picPath did not exist and a MINI_KIND thumbnail was produced and
        // passed to saveBitmap. An existing file is left untouched and gives false.
        if (!FileUtils.isFileExists(picPath)) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                FileUtils.saveBitmap(bitmap, picPath, true);
                return true;
            }
        }
        return false;
    }
}
