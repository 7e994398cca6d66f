package com.cynolio.msg.holder;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cynolio.ImageLoader;
import com.cynolio.R;
import com.cynolio.base.util.DensityUtils;
import com.cynolio.common.inputfilter.BitmapUtils;
import com.cynolio.common.inputfilter.ImageCompressor;
import com.cynolio.helper.VideoSnapshotUrl;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.attach.VideoMessage;
import com.cynolio.service.viewmodel.SessionViewModel;
import com.cynolio.video.GLVideoActivity;

import java.io.File;

/**
 * Shows the user's own video message as a thumbnail. The source size comes from the local file's
 * image size when a path is set, and otherwise from the attachment's width and height.
 * ImageCompressor fits that size into a 110×140 dp box. A local path is loaded cropped; otherwise
 * a snapshot URL is built from the video URL at the thumbnail size. A click plays the video from
 * the local file if it exists, or else from its URL.
 */
public class RightVideoHolder extends OwnMessageHolder {

    /**
     * Static, so it is shared by every holder. It is computed from dp on first use, and 0 means
     * not yet computed.
     */
    private static int thumbWidth;
    private static int thumbHeight;
    private ImageView  imageView;

    @Override
    protected void onBind(Message2 data) {
        bind((Message2) data);
    }

    public RightVideoHolder(ViewGroup parent, SessionViewModel callback) {
        super(parent, R.layout.im_message_right_video_item, callback);
    }

    @Override
    public void initViews() {
        super.initViews();
        imageView = (ImageView) findView(R.id.msg_image_view);
    }

    @Override
    protected void bind(Message2 data) {
        super.bind(data);
        VideoMessage videoContent = (VideoMessage) data.getAttachment();
        String path = videoContent.getPath();
        int[] size = null;
        if (path != null) {
            // When getImageSize gives null, the attachment's width and height are used instead.
            size = BitmapUtils.getImageSize(new File(path));
        }
        if (size == null) {
            size = new int[]{videoContent.getWidth(), videoContent.getHeight()};
        }

        ImageCompressor.ThumbSize thumbSize = ImageCompressor.computeThumbSize(size, getThumbWidth(), getThumbHeight());
        setViewSize(thumbSize.width, thumbSize.height, imageView);

        // Only emptiness is checked here, not whether the file exists, unlike onBodyClick.
        if (!TextUtils.isEmpty(path)) {
            ImageLoader.loadCropped(imageView, path);
        }
        else {
            // The snapshot is requested at the computed thumbnail size, so it matches the view set
            // just above.
            ImageLoader.loadImage(imageView, VideoSnapshotUrl.buildSnapshotUrl(videoContent.getUrl(), thumbSize.width, thumbSize.height));
        }
    }


    @Override
    public void onBodyClick(View v) {
        super.onBodyClick(v);
        VideoMessage videoContent = (VideoMessage) message.getAttachment();
        String path = videoContent.getPath();
        // With no local path, or no file behind it, the video plays from its URL, otherwise from
        // the local file URI.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            GLVideoActivity.start(context, videoContent.getUrl(), videoContent.getDuration());
        }
        else {
            GLVideoActivity.start(context, Uri.fromFile(new File(path)), videoContent.getDuration());
        }
    }

    public int getThumbWidth() {
        if (thumbWidth == 0) {
            thumbWidth = DensityUtils.dp2px(110f);
        }
        return thumbWidth;
    }

    public int getThumbHeight() {
        if (thumbHeight == 0) {
            thumbHeight = DensityUtils.dp2px(140f);
        }
        return thumbHeight;
    }


}
