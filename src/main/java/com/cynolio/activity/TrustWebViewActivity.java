package com.cynolio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cynolio.webview.WebViewActivity;

/**
 * 应用内网页（用户协议、聊天中的链接、bridge 的 schema）。
 */
public class TrustWebViewActivity extends WebViewActivity {

    /**
     * Callable with the application context: a new task is started when the context is no activity.
     */
    public static void start(Context context, String url) {
        if (TextUtils.isEmpty(url)) return;
        Intent intent = new Intent(context, TrustWebViewActivity.class);
        intent.putExtra("url", url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
