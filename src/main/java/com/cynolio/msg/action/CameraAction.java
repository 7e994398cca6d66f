/*
 * Opens the capture screen and turns the single photo or video it returns into one chat message.
 * execute starts CaptureActivity under request code 1, and onActivityResult handles only a
 * successful result with that code. The file's dimensions come straight from the returned
 * MediaFile, with no compression.
 */
package com.cynolio.msg.action;

import android.app.Activity;
import android.content.Intent;

import com.cynolio.R;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.camera.CaptureActivity;
import com.cynolio.common.inputfilter.FileUtil;
import com.cynolio.helper.ImageFormat;
import com.cynolio.model.MediaFile;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.attach.ImageAttachment;
import com.cynolio.service.entity.attach.VideoMessage;
import com.cynolio.service.message.MessageFactory;

import java.io.File;
import java.util.ArrayList;

/**
 * 拍摄：由CaptureActivity处理权限申请、拍摄等
 */
public class CameraAction extends InputAction {

	public CameraAction() {
		super(R.drawable.im_message_plus_take_selector, R.string.input_panel_take);
	}
	
	@Override
	protected void execute() {
		// The code is combined with this action's base so that this result can be told apart from
		// other actions' results.
		CaptureActivity.start(getActivity(), makeRequestCode(1));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed capture is ignored without any message to the user.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			handleCapturedPhoto(data);
		}
	}

	private void handleCapturedPhoto(Intent data){
		// A missing result and an empty item list both show the same failure toast.
		if(data == null){
			ToastUtils.showToast(getActivity(), getActivity().getString(R.string.take_fail));
			return;
		}

		ArrayList<MediaFile> files = (ArrayList<MediaFile>) data.getSerializableExtra("extra_result_items");
		int count = files != null ? files.size() : 0;
		if(count == 0){
			ToastUtils.showToast(getActivity(), getActivity().getString(R.string.take_fail));
			return;
		}

		// Only the first item is used; any further items in the list are not sent.
		MediaFile mediaFile = files.get(0);
		File file = new File(mediaFile.getFilePath());

		int height = mediaFile.getHeight();
		int width = mediaFile.getWidth();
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
		}
		else {
			ImageAttachment image = new ImageAttachment();
			image.setPath(file.getPath());
			image.setSize(file.length());
			image.setWidth(width);
			image.setHeight(height);
			image.setDisplayName(file.getName());
			// The extension is set from the file's content check, gif or png, not from the file
			// name as it is for videos.
			String format = ImageFormat.isGif(file)? "gif" : "png";
			image.setExtension(format);

			msg = MessageFactory.createImageMessage(getSessionId(), getSessionType(), image);
		}

		sendMessage(msg);
	}

    @Override
    public void onSelect() {
        super.onSelect();
    }
}
