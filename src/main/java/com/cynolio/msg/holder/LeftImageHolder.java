/*
 * Shows a received image fitted within a 240 by 192 dp box. Tapping it opens a preview of the
 * session's image messages, starting at this one. The size comes from the local file when
 * getImageSize returns one, otherwise from the attachment's width and height. The image loads from
 * the local path if there is one, else from the URL, and GIF mime types go through the gif loader.
 * A tap queries the image messages once, maps them to MediaFile entries while recording this
 * message's position, then launches the preview at that position.
 */
package com.cynolio.msg.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.Transformations;

import com.cynolio.ImageLoader;
import com.cynolio.R;
import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.base.util.DensityUtils;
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
 * 左边图片
 */
public class LeftImageHolder extends BaseMessageHolder {

    private ImageView imageView;

    /**
     * Static caches shared by every instance, where 0 means not yet computed. cachedMinWidth
     * actually holds the maximum height returned by getMaxHeight.
     */
    private static int cachedMaxWidth;
    private static int cachedMinWidth;

    public LeftImageHolder(ViewGroup parent, SessionViewModel callback) {
        super(parent, R.layout.im_message_left_image_item, callback);
    }

    @Override
    public void initViews() {
        super.initViews();
        imageView = findView(R.id.msg_image_view);
    }

    @Override
    protected void bind(Message2 message) {
        super.bind(message);
        ImageAttachment attachment = (ImageAttachment) message.getAttachment();
        File file = null;
        final String path = attachment.getPath();
        if(path != null){
            file = new File(path);
        }
        // A null result from getImageSize falls back to the dimensions stored in the attachment.
        int[] size = file != null ? BitmapUtils.getImageSize(new File(path)) : null;
        if(size == null){
            size = new int[]{attachment.getWidth(), attachment.getHeight()};
        }
        ImageCompressor.ThumbSize thumbSize = ImageCompressor.computeThumbSize(size, getMaxWidth(), getMaxHeight());
        setViewSize(thumbSize.width, thumbSize.height, imageView);
        // A null or empty local path uses the remote URL.
        String uri = TextUtils.isEmpty(path) ? attachment.getUrl() : path;

        if(ImageCompressor.isGif(attachment.getMimeType())){
            ImageLoader.loadGif(
                    imageView, uri, R.drawable.placeholder_normal_impl, R.drawable.image_default_error);
        } else {
            ImageLoader.loadImage(imageView, uri);
        }
    }

    @Override
    public void onBodyClick(View view) {
        super.onBodyClick(view);
        loadImages(message);
    }

    /**
     * Shared between the mapping function and the observer. It is reset to 0 on each tap, so if
     * the tapped message isn't in the list the preview opens at the first image.
     */
    int selectedIndex = 0;
    private void loadImages(Message2 msg) {
        selectedIndex = 0;
        // The map function runs before the observer receives its result, so selectedIndex is set
        // by the time openPreview reads it.
        LiveDataHelper.observeForeverOnce(Transformations.map(
                callback.getMessageRepo().getImageMessages(msg.getSessionId(), msg.getSessionType()),
                (data) -> buildPreviewList(msg, data)), (result) -> openPreview(result));
    }

    private ArrayList<MediaFile> buildPreviewList(Message2 msg, List<Message2> messages){
        // A null list gives an empty preview list.
        final int size = messages != null ? messages.size() : 0;
        ArrayList<MediaFile> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            Message2 message = messages.get(i);
            if (TextUtils.equals(message.getUuid(), msg.getUuid())) {
                // If the uuid occurs more than once, the last match wins.
                selectedIndex = i;
            }
            ImageAttachment attachment = (ImageAttachment) message.getAttachment();
            // Each entry uses the local path when it is non-empty, else the URL, matching the
            // choice made in bind.
            String path = TextUtils.isEmpty(attachment.getPath()) ? attachment.getUrl() : attachment.getPath();
            list.add(new MediaFile(path));
        }
        return list;
    }

    private void openPreview(ArrayList<MediaFile> list){
        RemoteImagePreviewActivity.startAt(context, list, selectedIndex, RemoteImagePreviewActivity.class);
    }

    public int getMaxWidth() {
        if (cachedMaxWidth == 0) {
            cachedMaxWidth = DensityUtils.dpToPx(240f);
        }
        return cachedMaxWidth;
    }

    public int getMaxHeight() {
        if (cachedMinWidth == 0) {
            cachedMinWidth = DensityUtils.dpToPx(192f);
        }
        return cachedMinWidth;
    }
}
