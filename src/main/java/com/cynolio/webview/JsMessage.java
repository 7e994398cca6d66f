/*
 * Holds one JavaScript bridge request built by JsApi.call: a method name, a raw data string and a
 * callback id. The data stays as text until getJsonData parses it.
 */
package com.cynolio.webview;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cynolio.base.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class JsMessage {
    public static final String TAG = "JSMessage";

    private String methodName;
    private String data;
    private String callbackId;

    public JsMessage(String methodName, String data, String callbackId) {
        this.methodName = methodName;
        this.data = data;
        this.callbackId = callbackId;
    }

    public String getMethodName() {
        return methodName;
    }

    /**
     * Parses the data anew on each call. Returns null when the data is empty or is not a JSON
     * object, for example a JSON array. Parse failures are logged, not thrown.
     */
    public JSONObject getJsonData() {
        if (TextUtils.isEmpty(data)) return null;

        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            Logger.error("JSMessage", "js message data error data=" + data);
        } catch (Exception e) {
            Logger.error("JSMessage", "js message data error");
        }

        return null;
    }

    public String getCallbackId() {
        return callbackId;
    }

    @NonNull
    @Override
    public String toString() {
        return "method=" + methodName + " data=" + data + " callbackId=" + callbackId;
    }
}
