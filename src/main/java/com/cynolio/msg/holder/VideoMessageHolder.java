/*
 * Shows a received video message as a thumbnail and plays it on tap. bind takes the video's
 * dimensions from the local file when getImageSize can read them, otherwise from the attachment,
 * fits them into a 110 by 140 dp box, sizes the view and loads a snapshot built from the remote
 * URL at that size. A click plays the local file when it exists and otherwise the remote URL.
 */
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
 * 收到的视频消息
 */

public class VideoMessageHolder extends BaseMessageHolder {

    private ImageView imageView;

    /**
     * Static caches shared by every instance and computed lazily; zero means not computed yet.
     */
    private static int thumbnailWidth;
    private static int thumbnailHeight;

    public VideoMessageHolder(ViewGroup root, SessionViewModel callback) {
        super(root, R.layout.im_message_left_video_item, callback);
    }

    @Override
    public void initViews() {
        super.initViews();
        imageView = findView(R.id.msg_image_view);
    }

    @Override
    protected void bind(Message2 item) {
        super.bind(item);
        // 获取视频原始尺寸
        VideoMessage videoMessage = item.getAttachment();
        String localPath = videoMessage.getLocalPath();
        int[] sizes = null;
        // When getImageSize returns null for the local file, the attachment's stored width and
        // height are used instead.
        if (!TextUtils.isEmpty(videoMessage.getLocalPath())) {
            File file = new File(localPath);
            sizes = BitmapUtils.getImageSize(file);
        }
        if (sizes == null) {
            sizes = new int[]{videoMessage.getWidth(), videoMessage.getHeight()};
        }
        // 计算合适的缩略图尺寸
        ImageCompressor.ThumbSize expectSize = ImageCompressor.computeThumbSize(sizes, getThumbWidth(), getThumbHeight());
        // 设置图片尺寸
        setViewSize(expectSize.width, expectSize.height, imageView);
        // 加载缩略图
        String snapshotUrl = VideoSnapshotUrl.buildSnapshotUrl(videoMessage.getUrl(), expectSize.width, expectSize.height);
        // The snapshot always comes from the remote URL, even when a local file exists.
        ImageLoader.loadImage(imageView, snapshotUrl);
    }

    public int getThumbWidth() {
        if (thumbnailWidth == 0) {
            thumbnailWidth = DensityUtils.dpToPx(110);
        }
        return thumbnailWidth;
    }

    public int getThumbHeight() {
        if (thumbnailHeight == 0) {
            thumbnailHeight = DensityUtils.dpToPx(140);
        }
        return thumbnailHeight;
    }


    @Override
    public void onBodyClick(View v) {
        super.onBodyClick(v);
        // 启动视频播放器
        VideoMessage videoMessage = message.getAttachment();
        // Falls back to the remote URL when there is no local path or the file no longer exists on
        // disk.
        if (TextUtils.isEmpty(videoMessage.getLocalPath()) || !new File(videoMessage.getLocalPath()).exists()) {
            GLVideoActivity.start(context, videoMessage.getUrl(), videoMessage.getDuration());
        } else {
            Uri videoUri = Uri.fromFile(new File(videoMessage.getLocalPath()));
            // A file Uri lets the player read the local copy.
            GLVideoActivity.start(context, videoUri, videoMessage.getDuration());
        }
    }

}
