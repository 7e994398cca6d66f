/*
 * Recognises QR-code links, each being one of two host prefixes followed by "t/" or "u/", and
 * sends every match to the Navigator's in-app page.
 */
package com.cynolio.common.link;

import android.content.Context;
import android.net.Uri;

/**
 * Desc: 二维码的链接解析
 */

public class QrHandler extends UriHandler {
    /**
     * 二维码的固定前缀
     */
    public static final String TEST_QR_PREFIX = "https://staging.example/qr/";
    public static final String QR_PREFIX = "https://app.example/qr/";
    public static final String[] QR_PREFIXES = new String[]{TEST_QR_PREFIX, QR_PREFIX};

    public static final String T_PATH = "t/";
    public static final String U_PATH = "u/";
    public static final String[] QR_PATHS = new String[]{T_PATH, U_PATH};

    public QrHandler(UriRouter registry) {
        super(registry);
    }

    public static boolean isQrUrl(String url) {
        // Tests all four prefix and path combinations; isTextQrUrl below accepts only the two "t/"
        // ones.
        for (String path : QR_PATHS) {
            for (String prefix : QR_PREFIXES) {
                if (url.startsWith(prefix + path)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isTextQrUrl(String url) {
        for (String prefix : QR_PREFIXES) {
            if (url.startsWith(prefix + T_PATH)) {
                return true;
            }
        }
        return false;
    }


    @Override
    protected void register(UriRouter registry) {
        // Registers four router keys, one per host and path pair, all mapped to this handler.
        for (String path : QR_PATHS) {
            for (String prefix : QR_PREFIXES) {
                registry.addHandler(prefix + path, this);
            }
        }
    }

    @Override
    public boolean handle(Context context, Uri uri, boolean force) {
        // Ignores force and always reports the uri as handled.
        registry.getNavigator().openInApp(context, uri.toString());
        return true;
    }


}
