/*
 * Robolectric test of BaseWebView's JavaScript bridge, driven through the object registered as
 * JsApi. It checks the fields of the parsed JsMessage, the exact script that callJsFunction
 * evaluates with and without removing the callback, and that full load progress injects the bridge
 * script.
 */
package com.cynolio.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.cynolio.base.AppContextHolder;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The bridge as js/trust.js drives it: a page call reaches the app on the main thread, the answer
 * runs the page's callback, and a loaded page gets the script.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseWebViewTest {

    @Test
    public void pageCallReachesTheAppAndTheAnswerRunsItsCallback() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        BaseWebView web = new BaseWebView(RuntimeEnvironment.getApplication());
        List<JsMessage> calls = new ArrayList<>();
        web.setJsCallback(calls::add);

        // The test takes the object the view registered under the name JsApi from the shadow, so
        // it calls the bridge exactly as page script would.
        JsApi api = (JsApi) shadowOf(web).getJavascriptInterface("JsApi");
        api.call("{\"methodName\":\"startRecord\",\"data\":{\"max\":60},\"callbackId\":\"trust_cb_1\"}");
        // The call reaches the app callback only after the main looper runs. Checking the count
        // before idling would find 0 instead of 1.
        ShadowLooper.idleMainLooper();
        assertEquals(1, calls.size());
        assertEquals("startRecord", calls.get(0).getMethodName());
        assertEquals(60, calls.get(0).getJsonData().optInt("max"));
        assertEquals("trust_cb_1", calls.get(0).getCallbackId());

        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        web.callJsFunction(calls.get(0).getCallbackId(), answer);
        // Without the removal flag the script is only the callback name applied to the JSON
        // answer. With true, a delete of that window property follows, so the page callback can
        // run only once.
        assertEquals("trust_cb_1({\"code\":200});", shadowOf(web).getLastEvaluatedJavascript());
        web.callJsFunction("trust_cb_1", true, answer);
        assertEquals("trust_cb_1({\"code\":200});delete window['trust_cb_1'];", shadowOf(web).getLastEvaluatedJavascript());

        web.setLoadProgress(100);
        // Progress 100 is taken as a loaded page. The injected script is checked only for the call
        // it wraps around the page's messages.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("window.JsApi.call(JSON.stringify"));
    }
}
