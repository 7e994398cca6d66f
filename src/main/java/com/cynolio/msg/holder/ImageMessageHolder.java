/*
 * Shows a sent image message and opens a gallery preview on tap. bind takes the image dimensions
 * from the local file when it can be read, otherwise from the attachment's width and height, fits
 * them into a 240 by 192 dp box with computeThumbSize, sizes the view, and loads the local file, a
 * GIF or the remote URL. A click loads the session's image messages once, maps them to MediaFile
 * entries while recording this message's position in selectedIndex, and opens the preview at that
 * index.
 */
package com.cynolio.msg.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.Transformations;

import com.cynolio.ImageLoader;
import com.cynolio.R;
import com.cynolio.base.util.DensityUtils;
import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.common.inputfilter.BitmapUtils;
import com.cynolio.common.inputfilter.ImageCompressor;
import com.cynolio.imagepicker.ui.RemoteImagePreviewActivity;
import com.cynolio.model.MediaFile;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.attach.ImageAttachment;
import com.cynolio.service.viewmodel.SessionViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @see OwnMessageHolder#bind(Message2) 在该方法中获取 message
 */

public class ImageMessageHolder extends OwnMessageHolder {

    private ImageView imageView;
    /**
     * Written by buildPreviewList and read by openPreview; reset to 0 on each click, so it stays 0
     * when this message is not found in the list.
     */
    int selectedIndex = 0;
    // 最长宽度
    private static int maxWidth;
    // 最大高度
    private static int maxHeight;

    public ImageMessageHolder(ViewGroup root, SessionViewModel callback) {
        super(root, R.layout.im_message_right_image_item, callback);
    }

    @Override
    public void initViews() {
        super.initViews();
        imageView = findView(R.id.msg_image_view);
    }

    @Override
    protected void bind(Message2 item) {
        super.bind(item);
        // 先获取缩略图的最佳尺寸
        // 可能没有地址
        ImageAttachment imgInfo = item.getAttachment();
        String imgPath = imgInfo.getLocalPath();
        int[] imgSizes = null;
        // A null path skips the file read; a null result from getImageSize also falls back to the
        // attachment's stored size.
        if ( imgPath != null ) {
            // 从本地文件获取图片尺寸
            imgSizes = BitmapUtils.getImageSize(new File(imgPath));
        }
        if ( imgSizes == null ) {
            imgSizes = new int[]{imgInfo.getWidth(), imgInfo.getHeight()};
        }
        ImageCompressor.ThumbSize expectSize = ImageCompressor.computeThumbSize(imgSizes, getMaxWidth(), getMaxHeight());
        // 设置图片尺寸
        setViewSize(expectSize.width, expectSize.height, imageView);
        // 加载图片
        if ( !TextUtils.isEmpty(imgPath) ) {
            ImageLoader.loadLocalFileImage(imageView, imgPath);
        } else {
            if ( TextUtils.equals("gif", imgInfo.getFormat()) ) {
                ImageLoader.loadGif(imageView, imgInfo.getUrl(), R.drawable.placeholder_normal_impl, R.drawable.image_default_error);
            } else {
                ImageLoader.loadImage(imageView, imgInfo.getUrl());
            }
        }

    }

    @Override
    public void onBodyClick(View v) {
        super.onBodyClick(v);
        // 打开大图预览页面
        loadPreview(message);
    }

    private void loadPreview(Message2 message) {
        this.selectedIndex = 0;
        // Transformations.map turns the session's image message list into preview entries, and the
        // helper delivers that mapped list to openPreview.
        LiveDataHelper.observeForeverOnce(
                Transformations.map(callback.getMessageRepo().getImageMessages(message.getSessionId(), message.getSessionType()),
                        items -> buildPreviewList(message, items)),
                        this::openPreview);
    }

    private ArrayList buildPreviewList(Message2 message, List<Message2> items) {
        // A null list gives an empty preview. For items A, B and C with B clicked, selectedIndex
        // becomes 1; each entry prefers the local path and falls back to the URL.
        int size = items == null ? 0 : items.size();
        ArrayList<MediaFile> mediaFiles = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            Message2 item = items.get(i);
            if (TextUtils.equals(item.getUuid(), message.getUuid())) {
                this.selectedIndex = i;
            }
            ImageAttachment imgInfo = item.getAttachment();
            mediaFiles.add(new MediaFile(TextUtils.isEmpty(imgInfo.getLocalPath()) ? imgInfo.getUrl() : imgInfo.getLocalPath()));
        }
        return mediaFiles;
    }

    /**
     * Depends on selectedIndex having been set while mapping, which runs before the mapped list
     * reaches this method.
     */
    private void openPreview(ArrayList mediaFiles) {
        RemoteImagePreviewActivity.startAt(context, mediaFiles,
                selectedIndex , RemoteImagePreviewActivity.class);
    }

    public int getMaxWidth() {
        // Computed on first use because the dp to pixel conversion needs the display density.
        if (maxWidth == 0) {
            maxWidth = DensityUtils.dpToPx(240);
        }
        return maxWidth;
    }

    public int getMaxHeight() {
        if (maxHeight == 0) {
            maxHeight = DensityUtils.dpToPx(192);
        }
        return maxHeight;
    }
}
