/*
 * Static helpers that set up a WebView. WebPageFragment calls configure and then
 * enableThirdPartyCookies before loading a page. configure enables JavaScript, DOM storage,
 * databases, geolocation, file access, wide viewport and zoom without on-screen controls. It also
 * appends the app version to the user agent, sets up an app cache and applies settings gated on
 * the API level.
 */
package com.cynolio.webview.settings;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cynolio.base.AppPaths;
import com.cynolio.base.util.AppInfo;

/*
 * WebSettings配置类
 */
public class WebSettingsHelper {
    public static final void configure(Context context, WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Appends version info to the default user agent, giving "<default agent>
        // TRUST/<versionName>/<versionCode>".
        settings.setUserAgentString(settings.getUserAgentString() + " TRUST/" + AppInfo.getVersionName(context) + "/" + AppInfo.getVersionCode(context));

        // 8 * 1024 * 1024 = 8,388,608 bytes, stored under AppPaths.cacheDir.
        settings.setAppCacheMaxSize(8 * 1024 * 1024); //8M
        settings.setAppCachePath(AppPaths.cacheDir);

        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        settings.setSupportZoom(true);
        settings.setSavePassword(false);
        settings.setDisplayZoomControls(false);

        settings.setGeolocationEnabled(true);
        settings.setDatabaseEnabled(true);

        // setSafeBrowsingEnabled exists only from API 26, hence the version check.
        if (Build.VERSION.SDK_INT >= 26) {
            settings.setSafeBrowsingEnabled(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //https页面不执行http脚本, 图片和音视频仍可加载.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    public static final void enableThirdPartyCookies(WebView webView) {
        CookieManager cookieManager = CookieManager.getInstance();
        // CookieManager is a process-wide singleton, but this third-party cookie setting applies
        // only to the given WebView.
        cookieManager.setAcceptThirdPartyCookies(webView, true);
    }
}
