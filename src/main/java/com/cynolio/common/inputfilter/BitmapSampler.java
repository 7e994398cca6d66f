/*
 * Computes downsampling factors for decoding images and caps a decode size against the GL texture
 * limit. The path overload reads dimensions through BitmapUtils.getImageSize and passes them to
 * the area-based calculation. computeSampleSizeFit works from explicit target bounds instead.
 * scaleToTextureLimit queries getMaxTextureSize, which stores the GL value in a static field once
 * a positive value has been read.
 */
package com.cynolio.common.inputfilter;

import android.opengl.GLES10;

public class BitmapSampler {


    /**
     * Cached GL_MAX_TEXTURE_SIZE; zero means not yet known, so getMaxTextureSize queries GL again
     * until it gets a positive value.
     */
    private static int maxTextureSize;

    public static int calculateSampleSize(String path, int reqSize) {
        int[] out = BitmapUtils.getImageSize(path);
        return BitmapSampler.calculateSampleSize(out[0], out[1], reqSize);
    }

    public static int calculateSampleSize(int width, int height, int reqSize) {
        int inSampleSize = 1;

        if (width > 0 && height > 0) {
            // Square root of the area ratio gives a per-side factor: 4000x3000 with reqSize
            // 1,000,000 gives sqrt(12) ≈ 3.46, truncated to 3.
            inSampleSize = (int) Math.sqrt((float) (width * height) / reqSize);

            if (inSampleSize < 1) {
                inSampleSize = 1;
            }
        }
        return inSampleSize;
    }

    public static int computeSampleSizeFit(int outWidth, int outHeight, int targetWidth,
                                           int targetHeight) {
        int initialSize;
        int roundedSize;
        if (outWidth > 0 && outHeight > 0) {
            // A missing target side is derived from the other while keeping the source aspect
            // ratio, rounded to nearest: 2000x1000 with target height 300 gives width 600.
            if (targetWidth <= 0 && targetHeight <= 0) {
                return 1;
            } else if (targetWidth <= 0) {
                targetWidth = (int) ((float) (targetHeight * outWidth) / (float) outHeight + 0.5F);
            } else if (targetHeight <= 0) {
                targetHeight = (int) ((float) (targetWidth * outHeight) / (float) outWidth + 0.5F);
            }
            if (outHeight > targetHeight || outWidth > targetWidth) {
                float heightRatio = (float) outHeight / (float) targetHeight;
                float widthRatio = (float) outWidth / (float) targetWidth;
                // The smaller ratio is rounded, so at least one side still reaches its target:
                // 2000x1000 into 600x300 gives ratios 3.33 and 3.33, so 3.
                initialSize = Math.round(heightRatio < widthRatio ? heightRatio : widthRatio);

                if (initialSize == 0) {
                    initialSize = 1;
                }

                // The factor grows until the sampled pixel count is at most twice the target area:
                // 2,000,000 / 9 ≈ 222,222 is below 360,000, so 3 stays.
                for (float realPixels = (float) (outWidth * outHeight); realPixels / (float) (initialSize * initialSize) > (float) (targetWidth * targetHeight * 2); ++initialSize) {
                    ;
                }

                roundedSize = initialSize;
            } else {
                roundedSize = 1;
            }

            return roundedSize;
        } else {
            return 1;
        }
    }

    /**
     * Returns defSize unchanged when the limit is unknown (0) or both sides fit in defSize.
     * Otherwise it counts up until each side divided by the factor fits the limit, then rounds up
     * to a power of two: defSize 1, 5000x3000, limit 2048 gives 3 (5000/2 = 2500 is too big),
     * which becomes 4.
     */
    public static final int scaleToTextureLimit(int defSize, int width, int height) {
        int outSize = defSize;
        int maxSize = getMaxTextureSize();
        if (maxSize > 0 && (width > defSize || height > defSize)) {
            while (width / ((float) outSize) > maxSize || height / ((float) outSize) > maxSize) {
                ++outSize;
            }
            outSize = nextPowerOfTwo(outSize);
        }
        return outSize;
    }

    public static final int getMaxTextureSize() {
        if (maxTextureSize > 0) {
            return maxTextureSize;
        }
        int[] intOut = new int[1];
        // If the query writes nothing, intOut[0] stays 0 and the cache remains unset for the next
        // call.
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, intOut, 0);
        maxTextureSize = intOut[0];
        return maxTextureSize;
    }

    /**
     * Already a power of two (or 0) is returned as is; otherwise the bit length is counted: 3
     * shifts to 0 in two steps, giving 1 << 2 = 4.
     */
    private static final int nextPowerOfTwo(int num) {
        if (((num - 1) & num) == 0) {
            return num;
        }
        int i = 0;
        for (; num > 0; i++) {
            num >>= 1;
        }
        return 1 << i;
    }

}
