/*
 * Lets the user pick up to nine photos or videos from the album and sends each one as its own chat
 * message. execute opens the image grid under a request code built from 2, and onActivityResult
 * hands results carrying that bare code to handleAlbumResult. Videos keep the dimensions the
 * picker reported. Images may first be compressed and re-measured unless the user chose to send
 * originals.
 */
package com.cynolio.msg.action;

import android.app.Activity;
import android.content.Intent;

import com.cynolio.R;
import com.cynolio.ImageLauncher;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.inputfilter.BitmapUtils;
import com.cynolio.common.inputfilter.FileUtil;
import com.cynolio.common.inputfilter.ImageCompressor;
import com.cynolio.helper.ImageFormat;
import com.cynolio.imagepicker.factory.ImageLoaderFactory;
import com.cynolio.imagepicker.factory.PickerOptions;
import com.cynolio.model.MediaFile;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.attach.ImageAttachment;
import com.cynolio.service.entity.attach.VideoMessage;
import com.cynolio.service.message.MessageFactory;

import java.io.File;
import java.util.ArrayList;

public class AlbumAction extends InputAction {

	/**
	 * Passed to the picker as its image max side in execute.
	 */
	public static final int IMAGE_MAX_SIDE = 300;
	
	public static final int VIDEO_MAX_SIDE = 720;

	public AlbumAction() {
		super(R.drawable.im_message_plus_album_selector, R.string.input_panel_album);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only results for the album request are handled here.
		if (requestCode == 2) {
			handleAlbumResult(resultCode, data);
		}
	}

	@Override
	public void onSelect() {
		super.onSelect();
	}
	
	@Override
	protected void execute() {

		PickerOptions options = ImageLoaderFactory.create()
				.setShowCamera(true)
				.setMediaType(PickerOptions.MediaType.All)
				.setMultiMode(true)
				.setSelectLimit(9)
				.setShowOrigin(true)
				.setImageMaxSide(IMAGE_MAX_SIDE)
				.setPreviewEnabled(true);
		ImageLauncher.startImageGrid(getActivity(), makeRequestCode(2), options);
	}

	private void handleAlbumResult(int resultCode, Intent data) {
		// Only a cancel is dropped silently; any other result code goes on to read the extras.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}

		if (data == null) {
			ToastUtils.showMessage(getActivity(), getActivity().getString(R.string.picker_image_error));
			return;
		}

		ArrayList<MediaFile> files = (ArrayList<MediaFile>) data.getSerializableExtra("extra_result_items");
		boolean isOrigin = data.getBooleanExtra("isOrigin", false);
		// A missing list and an empty list are both treated as a failed pick and get the same
		// error toast.
		int count = files != null ? files.size() : 0;
		if (count == 0) {
			ToastUtils.showMessage(getActivity(), getActivity().getString(R.string.picker_image_error));
			return;
		}

		// Each selected file becomes a separate message, sent in list order.
		for (MediaFile mediaFile : files) {
			File file = new File(mediaFile.getFilePath());

			int width = mediaFile.getWidth();
			int height = mediaFile.getHeight();

			Message2 msg;
			if (mediaFile.isVideo()) {
				VideoMessage video = new VideoMessage();
				video.setPath(file.getPath());
				video.setSize(file.length());
				video.setWidth(width);
				video.setHeight(height);
				video.setDisplayName(file.getName());
				video.setDuration(mediaFile.getLastModified());
				video.setExtension(FileUtil.getExtension(file.getName()));

				msg = MessageFactory.createVideoMessage(getSessionId(), getSessionType(), video);
			}else {
				// When originals are not requested, an image over the pixel limit is compressed.
				// For example, 1080 x 1920 is 2,073,600 pixels and is compressed, while 600 x 800
				// is 480,000 and is sent as is. If the compressor returns null, the original file
				// is kept.
				if (!isOrigin) {
					int[] sz = BitmapUtils.getImageSize(file);
					// larger than 720 x 720 pixels
					if (sz[0] * sz[1] > 518400) {
						File compressFile = ImageCompressor.compress(file, mediaFile.getMimeType());
						if (compressFile != null) {
							file = compressFile;
						}
					}
					// Re-measured after the possible swap, so width, height and size describe the
					// file actually sent rather than the picker's values.
					sz = BitmapUtils.getImageSize(file);
					width = sz[0];
					height = sz[1];
				}

				ImageAttachment image = new ImageAttachment();
				image.setPath(file.getPath());
				image.setSize(file.length());
				image.setWidth(width);
				image.setHeight(height);
				image.setDisplayName(file.getName());
				String format = ImageFormat.isGif(file)? "gif" : "png";
				image.setExtension(format);

				msg = MessageFactory.createImageMessage(getSessionId(), getSessionType(), image);
			}

			sendMessage(msg);
		}
	}
}
