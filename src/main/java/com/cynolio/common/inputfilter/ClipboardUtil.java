/*
 * Copies text to the system clipboard through the legacy android.text.ClipboardManager, and does
 * nothing when the service lookup returns null.
 */
package com.cynolio.common.inputfilter;

import android.content.Context;
import android.text.ClipboardManager;

public class ClipboardUtil {

    public static final void copyToClipboard(Context context, CharSequence text) {
        @SuppressWarnings("deprecation")
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            clipboardManager.setText(text);
        }
    }
}
