/*
 * Holds one launch's picker settings as a serializable bean. Setters return this for chaining,
 * validate adjusts the selection limit, and the picker pages read the getters through
 * ImagePickerManager. Defaults: images only, multi-select of up to 9, no camera, crop or original
 * toggle, 800 × 800 crop sizes, videos of 1 to 60 seconds, rectangular crop mode, and a new
 * GlideImageLoader.
 */
package com.cynolio.imagepicker.factory;

import android.content.Context;
import android.os.Environment;

import com.cynolio.imagepicker.loader.GlideImageLoader;
import com.cynolio.imagepicker.loader.ImageLoader;
import com.cynolio.imagepicker.view.CropImageView;

import java.io.File;
import java.io.Serializable;

/**
 * 图片选择器的一次启动参数：选什么（图片 / 视频 / 全部）、选几张、是否拍照、是否裁剪。
 * 由 ImageLauncher 交给 ImagePickerManager，选择器各页面从那里读取。
 */
public class PickerOptions implements Serializable {

    public enum MediaType {
        Image, Video, All
    }

    private MediaType mediaType = MediaType.Image;
    private boolean showCamera;
    private boolean multiMode = true;
    /**
     * Maximum number of selected items; validate may raise it or force it to 1.
     */
    private int selectLimit = 9;
    private int minCount;
    private boolean crop;
    private boolean showOrigin;
    private int imageMaxSide;
    private boolean previewEnabled;
    private boolean freeCrop;
    /**
     * 裁剪框（屏幕上）和裁剪输出的边长，像素。
     */
    private int focusWidth = 800;
    private int focusHeight = 800;
    private int cropWidth = 800;
    private int cropHeight = 800;
    /**
     * 可选视频的时长范围，秒。
     */
    private long videoMinDuration = 1;
    private long videoMaxDuration = 60;
    private CropImageView.CropMode cropMode = CropImageView.CropMode.RECTANGLE;
    private ImageLoader imageLoader = new GlideImageLoader();

    public PickerOptions setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public PickerOptions setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public PickerOptions setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
        return this;
    }

    public PickerOptions setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
        return this;
    }

    public PickerOptions setCrop(boolean crop) {
        this.crop = crop;
        return this;
    }

    /**
     * 预览页显示“原图”开关。
     */
    public PickerOptions setShowOrigin(boolean showOrigin) {
        this.showOrigin = showOrigin;
        return this;
    }

    /**
     * 发送前压缩时图片长边的上限，像素。
     */
    public PickerOptions setImageMaxSide(int imageMaxSide) {
        this.imageMaxSide = imageMaxSide;
        return this;
    }

    public PickerOptions setPreviewEnabled(boolean previewEnabled) {
        this.previewEnabled = previewEnabled;
        return this;
    }

    /**
     * 单选时上限为 1；上限不小于下限。
     */
    public void validate() {
        // Call after the setters. Single mode forces the limit to 1. In multi mode, a limit of 0
        // with minCount 3 becomes 3, and a limit of 0 with minCount 0 becomes 1.
        if (!multiMode) {
            selectLimit = 1;
        }
        if (selectLimit < Math.max(1, minCount)) {
            selectLimit = Math.max(1, minCount);
        }
    }

    public boolean isEnableCrop() {
        return crop;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    /**
     * isSingleSelect and isMultiSelect are exact opposites, both read from multiMode.
     */
    public boolean isSingleSelect() {
        return !multiMode;
    }

    public boolean isMultiSelect() {
        return multiMode;
    }

    public int getMaxCount() {
        return selectLimit;
    }

    public int getMinCount() {
        return minCount;
    }

    /**
     * 网格开头是否放拍照格（ImageGridAdapter 据此插入拍照格）。
     */
    public boolean isShowGif() {
        return showCamera;
    }

    public boolean isShowCameraInGrid() {
        return showCamera;
    }

    public boolean isFreeCrop() {
        return freeCrop;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public int getOutputWidth() {
        return focusWidth;
    }

    public int getOutputHeight() {
        return focusHeight;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public CropImageView.CropMode getCropMode() {
        return cropMode;
    }

    public MediaType getCropStyle() {
        return mediaType;
    }

    public boolean isVideoOnly() {
        // Only Video counts as video-only; All and Image do not.
        return mediaType == MediaType.Video;
    }

    public long getVideoMinDuration() {
        return videoMinDuration;
    }

    public long getVideoMaxDuration() {
        return videoMaxDuration;
    }

    public boolean isPreviewEnabled() {
        return previewEnabled;
    }

    /**
     * 不显示“原图”开关时发送前一律压缩。
     */
    public boolean isCompressEnabled() {
        return !showOrigin;
    }

    public boolean isShowOrigin() {
        return showOrigin;
    }

    /**
     * 拍照保存的目录。
     */
    public String getCameraPath() {
        // Points to DCIM/Camera on shared external storage and is recomputed on each call; the
        // directory is not created here.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").getPath();
    }

    /**
     * 裁剪结果写到应用缓存目录下的新文件。
     */
    public File createOutputFile(Context ctx) {
        File dir = new File(ctx.getCacheDir(), "crop");
        // Creates the crop folder under the cache directory when it is missing. The file name
        // carries the current time in milliseconds.
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }
}
