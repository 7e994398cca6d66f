/*
 * Opens YeepayWebView with the payment page in its "url" extra and tests it through Robolectric's
 * shadows: the WebView is taken from the fragment container, and its WebViewClient is called
 * directly to stand for navigation. The first two tests check how the activity finishes by itself.
 * The third starts it through PaymentFactory, as a caller would, and checks what the returned
 * LiveData reports when the page comes back cancelled.
 */
package com.cynolio.payment.yeepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.cynolio.R;
import com.cynolio.ServerEnv;
import com.cynolio.payment.PaymentFactory;
import com.cynolio.service.model.BaseRecord;
import com.cynolio.service.response.Result;
import com.cynolio.service.trade.request.YeepayUrls;

import androidx.lifecycle.LiveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The payment page: it closes with RESULT_OK when it reaches the return address, and leaving it
 * any other way is never a payment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YeepayWebViewTest {

    /**
     * "42" in this address is the same order number later passed to PaymentFactory.
     */
    private static final String PAGE = "http://127.0.0.1:18080/pay/42?return=x";

    private ActivityController<YeepayWebView> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YeepayWebView.class)
                .putExtra("url", PAGE);
        // setup() runs the activity through resume, so the WebView has been created and told to
        // load the page.
        return Robolectric.buildActivity(YeepayWebView.class, intent).setup();
    }

    private static WebView webView(Activity activity) {
        // Takes the WebView to be the first child of fragment_container.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildAt(0);
    }

    @Test
    public void returnAddressClosesThePageWithIt() {
        YeepayWebView activity = open().get();
        WebView web = webView(activity);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Any other address returns false, which leaves the load to the WebView and keeps the
        // activity open.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/pay/42/next"));
        assertFalse(activity.isFinishing());

        // The return address with a query still counts; it is handled (true), and the activity
        // finishes with RESULT_OK and the whole address in its "url" extra.
        String back = YeepayUrls.returnUrl + "?requestNo=42";
        assertTrue(client.shouldOverrideUrlLoading(web, back));
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(back, shadow.getResultIntent().getStringExtra("url"));
    }

    @Test
    public void backingOutIsCancelled() {
        YeepayWebView activity = open().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /** The caller's side: a page left without the return address answers failure, not payment. */
    @Test
    public void paymentLeftUnfinishedFails() {
        YeepayWebView host = open().get();
        // Creating the Yeepay payment for order "42" with this page and calling pay on the host
        // should start YeepayWebView for a result.
        LiveData<Result<BaseRecord>> paid = PaymentFactory
                .create(ServerEnv.PayChannel.Yeepay, "42", PAGE, null)
                .pay(host, PaymentFactory.PaymentScene.Recharge);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(YeepayWebView.class.getName(), started.intent.getComponent().getClassName());

        AtomicReference<Result<BaseRecord>> result = new AtomicReference<>();
        // observeForever needs no lifecycle owner, so the value is captured as soon as the result
        // arrives.
        paid.observeForever(result::set);
        // RESULT_CANCELED with no data is what a page left without reaching the return address
        // sends; idling the looper lets the result reach the LiveData.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertFalse(result.get().isSuccess());
    }
}
