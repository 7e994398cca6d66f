/*
 * Destination for routed uris: an external browser or an in-app screen.
 */
package com.cynolio.common.link;

import android.content.Context;

public interface Navigator {
    void openInBrowser(Context context, String url);

    void openInApp(Context context, String url);
}
