package com.cynolio.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.google.gson.JsonObject;

/**
 * WebView of the app's pages. The page side of the bridge (assets js/trust.js) calls the Java
 * interface "JsApi"; each call reaches the JsCallback on the main thread, and the app answers
 * with callJsFunction(callbackId, data), which runs callbackId(data) in the page.
 */
public class BaseWebView extends WebView {

    public interface JsCallback {
        void onJsMessage(JsMessage message);
    }

    private JsCallback jsCallback;

    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == JsApi.MESSAGE_JS_CALL && jsCallback != null) {
            jsCallback.onJsMessage((JsMessage) msg.obj);
        }
        return true;
    });

    public BaseWebView(Context context) {
        this(context, null);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new JsApi(handler, this), "JsApi");
    }

    public void setJsCallback(JsCallback callback) {
        this.jsCallback = callback;
    }

    /**
     * Once a page has loaded, its side of the bridge is put in; trust.js leaves a page that
     * already has it alone.
     */
    public void setLoadProgress(int progress) {
        if (progress == 100) {
            evaluateJs(JsApi.getTrustScript());
        }
    }

    public void evaluateJs(String script) {
        evaluateJavascript(script, null);
    }

    public void callJsFunction(String function, JsonObject data) {
        callJsFunction(function, false, data);
    }

    /**
     * Runs function(data) in the page; with once, the page's callback is dropped after it.
     */
    public void callJsFunction(String function, boolean once, JsonObject data) {
        if (TextUtils.isEmpty(function)) {
            return;
        }
        evaluateJs(function + "(" + data + ");" + (once ? "delete window['" + function + "'];" : ""));
    }
}
