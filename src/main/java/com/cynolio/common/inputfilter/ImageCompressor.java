/*
 * Static helpers for outgoing images. computeThumbSize fits known dimensions into a box for
 * message thumbnails, and compress decodes a downsampled bitmap and writes it to a temp file as
 * PNG or JPEG.
 */
package com.cynolio.common.inputfilter;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 发送图片的压缩，和消息里缩略图的尺寸
 */
public class ImageCompressor {

    /** 压缩后的像素上限：720 x 720 */
    private static final int MAX_PIXELS = 720 * 720;

    public static class ThumbSize {
        public final int width;
        public final int height;

        ThumbSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * 按原图比例缩小到 maxWidth x maxHeight 以内，不放大；尺寸未知时用整个范围
     */
    public static ThumbSize computeThumbSize(int[] size, int maxWidth, int maxHeight) {
        // Missing or non-positive dimensions give no ratio, so the whole box is used.
        if (size == null || size.length < 2 || size[0] <= 0 || size[1] <= 0) {
            return new ThumbSize(maxWidth, maxHeight);
        }
        // For example, 1440 x 720 into 360 x 360 gives scale min(1, 0.25, 0.5) = 0.25 and so 360 x
        // 180, while a 200 x 100 image keeps its size because the scale is capped at 1.
        float scale = Math.min(1f, Math.min((float) maxWidth / size[0], (float) maxHeight / size[1]));
        // Math.max keeps very thin images at least 1 px: 10000 x 1 into 360 x 360 rounds the
        // height 0.036 to 0, which is then lifted to 1.
        return new ThumbSize(Math.max(1, Math.round(size[0] * scale)), Math.max(1, Math.round(size[1] * scale)));
    }

    public static boolean isGif(String mimeType) {
        return "image/gif".equalsIgnoreCase(mimeType);
    }

    /**
     * 缩小到约 MAX_PIXELS 像素，写到临时文件；gif 不压缩（会丢动画），失败时返回 null
     */
    public static File compress(File file, String mimeType) {
        if (isGif(mimeType)) {
            return null;
        }
        Bitmap bitmap = BitmapUtils.decodeSampled(file.getPath(),
                BitmapSampler.calculateSampleSize(file.getPath(), MAX_PIXELS));
        if (bitmap == null) {
            return null;
        }
        // PNG stays PNG; every other type, including a null mime type, is written as JPEG.
        boolean png = "image/png".equalsIgnoreCase(mimeType);
        try {
            File out = File.createTempFile("compress_", png ? ".png" : ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                // Quality 85 affects JPEG only, since PNG is lossless and ignores it. A false
                // return deletes the partial file.
                if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 85, os)) {
                    out.delete();
                    return null;
                }
            }
            return out;
        } catch (IOException e) {
            return null;
        } finally {
            // The decoded bitmap is freed on every path, including after the file is returned.
            bitmap.recycle();
        }
    }
}
