package com.cynolio.common.link;

import android.content.Context;
import android.net.Uri;

public class HttpHandler extends UriHandler {
    /**
     * Http 链接前缀
     */
    public static final String HTTP_PREFIX = "http://";
    public static final String HTTPS_PREFIX = "https://";


    public HttpHandler(UriRouter registry) {
        super(registry);
    }

    public static boolean isHttpUrl(String url) {
        return url.startsWith(HTTP_PREFIX) || url.startsWith(HTTPS_PREFIX);
    }

    @Override
    protected void register(UriRouter registry) {
        registry.addHandler(HTTP_PREFIX, this);
        registry.addHandler(HTTPS_PREFIX, this);
    }

    @Override
    public boolean handle(Context context, Uri uri, boolean force) {
        // Unforced routing opens the uri in the browser and returns true. Forced routing returns
        // false, so the uri stays unhandled.
        if (!force) {
            registry.getNavigator().openInBrowser(context, uri.toString());
            return true;
        }
        return false;
    }
}
