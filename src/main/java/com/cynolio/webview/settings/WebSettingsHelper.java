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
        settings.setUserAgentString(settings.getUserAgentString() + " TRUST/" + AppInfo.getVersionName(context) + "/" + AppInfo.getVersionCode(context));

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

        if (Build.VERSION.SDK_INT >= 26) {
            settings.setSafeBrowsingEnabled(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //允许http内联https请求资源 告诉浏览器允许执行混合内容，无论它是否安全.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    public static final void enableThirdPartyCookies(WebView webView) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptThirdPartyCookies(webView, true);
    }
}
