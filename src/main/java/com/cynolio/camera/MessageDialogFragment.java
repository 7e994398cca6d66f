/*
 * Shows one message in an alert dialog whose only button closes the hosting activity. The message
 * travels through the fragment arguments: newInstance sets it and onCreateDialog reads it back, so
 * the fragment has to be created through newInstance.
 */
package com.cynolio.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.cynolio.media.R;

public class MessageDialogFragment extends DialogFragment {

	private static final String MESSAGE_KEY = "message";

	/**
	 * 创建MessageDialogFragment。
	 *
	 * @param message 显示的消息。
	 */
	public static MessageDialogFragment newInstance(String message) {
		MessageDialogFragment fragment = new MessageDialogFragment();
		//Bundle携带的数据
		Bundle bundle = new Bundle();
		bundle.putString(MESSAGE_KEY, message);
		// Keeping the text in the arguments rather than in a field lets the framework restore it
		// when the fragment is recreated.
		fragment.setArguments(bundle);
		return fragment;
	}
	//继承的DialogFragment的onCreateDialog
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		//创建dialog
		final Activity activity = getActivity();
		return new AlertDialog.Builder(activity)
				.setMessage(getArguments().getString(MESSAGE_KEY))
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Finishes the activity captured when the dialog was built, which also
						// takes the dialog away.
						activity.finish();
					}
				})
				.create();
	}
}
