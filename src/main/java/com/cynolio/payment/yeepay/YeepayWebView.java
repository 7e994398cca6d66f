/*
 * Shows a payment page in a WebView and closes the activity as soon as navigation reaches the
 * return address. onCreate loads the URL from the launching intent and sets a cancelled result in
 * advance. Both WebViewClient hooks pass each URL to onReturn, which reports RESULT_OK with that
 * URL and finishes. The back key steps through the page's history before it leaves, and onDestroy
 * destroys the WebView.
 */
package com.cynolio.payment.yeepay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.cynolio.R;
import com.cynolio.common.activity.TitleActivity;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.payment.PaymentFactory;
import com.cynolio.service.trade.request.YeepayUrls;
import com.cynolio.webview.settings.WebSettingsHelper;

/**
 * 易宝支付页：打开服务端给的页面，页面跳到返回地址（YeepayUrls.returnUrl）时以 RESULT_OK 关闭，并在
 * "url" 中带回该地址；返回键退出则为 RESULT_CANCELED。支付是否成功由调用方再查询订单得知。
 */
public class YeepayWebView extends TitleActivity {

    private static final String EXTRA_URL = "url";

    private WebView webView;

    /**
     * The caller receives the outcome in its onActivityResult under requestCode.
     */
    public static void start(Activity activity, String url, PaymentFactory.PaymentScene scene, int requestCode) {
        Intent intent = new Intent(activity, YeepayWebView.class);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * This is a prefix match, so a return address with query parameters appended still counts. A
     * null or empty URL never matches.
     */
    static boolean isReturnUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith(YeepayUrls.returnUrl);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        initTitle(R.id.tool_bar, new TitleOptions());
        // Set in advance so that every exit other than onReturn reports RESULT_CANCELED. That
        // includes finishing because the URL is missing, and leaving with the back key.
        setResult(RESULT_CANCELED);

        webView = new WebView(this);
        ((ViewGroup) findViewById(R.id.fragment_container)).addView(webView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WebSettingsHelper.configure(this, webView.getSettings());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for the return address stops the WebView from loading it. Any
                // other URL loads as usual.
                return onReturn(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A URL passed straight to loadUrl does not go through shouldOverrideUrlLoading,
                // so the return address is also checked here.
                if (!onReturn(url)) {
                    super.onPageStarted(view, url, favicon);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitle(title);
            }
        });
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (TextUtils.isEmpty(url)) {
            finish();
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * The page reached the return address: the payment page is done.
     */
    private boolean onReturn(String url) {
        if (!isReturnUrl(url)) {
            return false;
        }
        // Both hooks can report the same URL. This check keeps the result from being set, and
        // finish from being called, a second time.
        if (!isFinishing()) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_URL, url));
            finish();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
