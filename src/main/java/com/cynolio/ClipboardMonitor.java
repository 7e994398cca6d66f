/*
 * Checks the system clipboard on each app resume, or when checkClipboard is called, and keeps text
 * that QrHandler accepts as a QR URL. init must run first, because it stores the ClipboardManager
 * and registers the resume listener; before that the read fails inside getClipboardText's catch,
 * which returns "", so nothing happens. A match is stored in pendingText and the clipboard is
 * emptied, so a later resume reads an empty clip instead of the same link. consumePendingText
 * hands the stored text over once.
 */
package com.cynolio;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.cynolio.base.lifecycle.AppLifecycleHelper;
import com.cynolio.base.util.Logger;
import com.cynolio.common.link.QrHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ClipboardMonitor {

	private static final String LOG_TAG = "ClipboardMonitor";
	private static final ClipboardMonitor INSTANCE = new ClipboardMonitor();

	public static ClipboardMonitor getInstance() {
		return INSTANCE;
	}

	private ClipboardManager clipboardManager;
	/**
	 * Last matching clip text, or null when there is none; a newer match overwrites one that was
	 * never consumed.
	 */
	private String pendingText;

	private ClipboardMonitor(){}

	/**
	 * Returns the pending text at most once: the field is read and then set to null, so a second
	 * call with no new match gives null.
	 */
	public String consumePendingText(){
		String text = this.pendingText;
		this.pendingText = null;
		return text;
	}

	public static void init(Context context){
		ClipboardMonitor.getInstance().registerClipListener(context);
	}

	private void registerClipListener(Context context){
		clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		AppLifecycleHelper.addListener(new AppLifecycleHelper.AppStateListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onResume() {
				// Runs on every resume the lifecycle helper reports, so text copied while the app
				// was in the background is checked when the user returns.
				processClipboardText(context);
			}

			@Override
			public void onStop() {

			}
		});
	}

	public void checkClipboard(Context context){
		processClipboardText(context);
	}

	private void processClipboardText(Context context){
		try {
			CharSequence textCharacterSequence = getClipboardText(context);
			Logger.d(LOG_TAG, "clip:" + textCharacterSequence);
			if (TextUtils.isEmpty(textCharacterSequence)) {
				return;
			}
			String clpText = textCharacterSequence.toString();
			// Starts as the raw text so there is still a value if decoding throws: "a%20b" decodes
			// to "a b", but a lone "%" makes URLDecoder throw IllegalArgumentException and the raw
			// text is kept.
			String clpDecodeText = clpText;
			try {
				clpDecodeText = URLDecoder.decode(clpText, "UTF-8");
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				e.printStackTrace();
			}
			// The decoded form is tried first and the raw form only if that fails, so text that
			// matches either way is stored decoded.
			if(QrHandler.isQrUrl(clpDecodeText)){
				pendingText = clpDecodeText;
				// Emptied only after a match, so clipboard text that is not a QR URL is left in
				// place.
				clearClipboardText();
				Logger.d(LOG_TAG, "clip pendingIntent2:" + pendingText);
			}else if(QrHandler.isQrUrl(clpText)) {
				pendingText = clpText;
				clearClipboardText();
				Logger.d(LOG_TAG, "clip pendingIntent1:" + pendingText);
			}
		} catch (Exception e) {
			// Any other failure is only printed; pendingText keeps its earlier value.
			e.printStackTrace();
		}
	}

	private void clearClipboardText(){
		try{
			// Overwrites the primary clip with empty plain text under a null label.
			ClipData clipData = ClipData.newPlainText(null, "");
			clipboardManager.setPrimaryClip(clipData);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private CharSequence getClipboardText(Context context){

		try{
			ClipData clipData = clipboardManager.getPrimaryClip();
			// Only the first item is read; a null clip or one with no items falls through to the
			// empty string below.
			if (clipData != null && clipData.getItemCount() > 0) {
				ClipData.Item clipItem = clipData.getItemAt(0);
				// coerceToText also gives text for items that hold a URI or an Intent instead of
				// text.
				return clipItem.coerceToText(context);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}
}
