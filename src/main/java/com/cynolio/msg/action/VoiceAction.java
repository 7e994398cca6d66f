/*
 * A recording action that needs microphone permission. Because its permission list is non-empty,
 * onSelect calls observePermission. That method watches isEmojiEnabled and calls execute on each
 * true emission; null or false is ignored.
 */
package com.cynolio.msg.action;

import android.Manifest;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.cynolio.R;

/**
 * 录音
 */
public class VoiceAction extends InputAction {

	public VoiceAction() {
		super(R.drawable.message_plus_album, R.string.input_panel_voice);
	}
	
	@Override
	protected String[] getRequiredPermissions() {
		return new String[] { 
				Manifest.permission.RECORD_AUDIO};
	}
	
	@Override
	protected void observePermission() {
		viewModel.isEmojiEnabled().observe(owner, new Observer<Boolean>() {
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
