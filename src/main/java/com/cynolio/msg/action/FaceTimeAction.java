/*
 * A call action that needs camera and microphone permission before execute runs. Because
 * getRequiredPermissions is non-empty, onSelect goes through observePermission. That method calls
 * execute each time isMoreEnabled emits true; a null or false value does nothing.
 */
package com.cynolio.msg.action;

import android.Manifest;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.cynolio.R;

/**
 * 音视频通话
 */
public class FaceTimeAction extends InputAction {

    public FaceTimeAction() {
        super(R.drawable.im_message_plus_facetime_selector, R.string.input_panel_face_time);
    }

	@Override
	protected String[] getRequiredPermissions() {
		return new String[] {
				Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO};
	}

	@Override
	protected void observePermission() {
		viewModel.isMoreEnabled().observe(owner, new Observer<Boolean>() {
			@Override
			public void onChanged(@Nullable Boolean isOk) {
				onPermissionResult(isOk);
			}

			public void onPermissionResult(@Nullable Boolean isOk) {
				if (isOk != null && isOk) {
					execute();
				}
			}
		});
	}

	@Override
	public void onSelect() {
		super.onSelect();
	}
	
	@Override
	protected void execute() {
	}
	
}
