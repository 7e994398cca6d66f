/*
 * Passes JavaScript calls from a WebView to a Handler, and loads a script from the app's assets.
 * call parses a JSON string with methodName, data and callbackId fields into a JsMessage and posts
 * it as MESSAGE_JS_CALL. The message is then handled on the Handler's thread instead of the
 * background thread that WebView uses for interface calls. getTrustScript reads js/trust.js and
 * caches it in a static field.
 */
package com.cynolio.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.Keep;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

import com.cynolio.base.AppContextHolder;

public class JsApi {

    public static final String TRUST_SCRIPT_PATH = "js/trust.js";
    public static final int MESSAGE_JS_CALL = 1;
    public static String trustScript;
    private Handler handler;
    private WebView webView;

    public JsApi(Handler handler, WebView webView) {
        this.handler = handler;
        this.webView = webView;
    }

    @Keep
    @JavascriptInterface
    public void call(String jsonString) {
        // The call is dropped when there is no handler or the payload is empty.
        if (handler == null || TextUtils.isEmpty(jsonString)) return;

        Message msg = handler.obtainMessage(MESSAGE_JS_CALL);

        try {
            JSONObject json = new JSONObject(jsonString);
            // optString turns a missing field into an empty string. Malformed JSON is printed, and
            // the message obtained above is never sent.
            String methodName = json.optString("methodName");
            String data = json.optString("data");
            String callbackId = json.optString("callbackId");

            JsMessage message = new JsMessage(methodName, data, callbackId);
            msg.obj = message;
            msg.sendToTarget();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getTrustScript() {
        // An empty cache makes the next call read the asset again. This includes an empty result
        // from a failed read.
        if (TextUtils.isEmpty(trustScript)) {
            trustScript = readAssetText(AppContextHolder.getAppContext(), TRUST_SCRIPT_PATH);
        }
        return trustScript;
    }

    /**
     * Each line gets a trailing newline, so the result ends with one even if the asset does not.
     * If an exception occurs, whatever was read before it is returned, or an empty string.
     */
    public static String readAssetText(Context context, String pathName) {
        String content = "";

        try {
            InputStream is = context.getResources().getAssets().open(pathName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                content += line + "\n";
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return content;
    }
}
