package com.cynolio.webview.settings;

import android.content.Context;

import com.cynolio.service.config.ServerUrls;
import com.cynolio.webview.WebViewActivity;

/**
 * Opens the app's web pages.
 */
public class WebViewLauncher {

    /**
     * 联系客服：the user service page.
     */
    public static void openContact(Context context) {
        WebViewActivity.start(context, ServerUrls.getUserServiceUrl());
    }
}
