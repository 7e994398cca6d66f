/*
 * Starts a withdrawal by sending the amount in hundredths as a two-decimal string, the shared
 * return URL and withdrawType "0", then turns the reply into a PaymentInit. Parsing follows the
 * charge init flow: requestNo comes from root and url from data. The result is null unless both
 * are non-empty.
 */
package com.cynolio.service.trade.request;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.model.PaymentInit;

import java.math.BigDecimal;

public class WithdrawInitRequest extends YeepayBaseRequest {

    private final long amount;

    public WithdrawInitRequest(MutableLiveData owner, long amount) {
        super(owner);
        this.amount = amount;
    }

    @Override
    protected String buildRequestBody() {
        final JsonObject params = new JsonObject();
        // Scale 2 places the decimal point two digits from the right, so 250000 is sent as
        // "2500.00" and 99 as "0.99".
        params.addProperty("amount", BigDecimal.valueOf(amount, 2).toPlainString());
        params.addProperty("redirectUrl", YeepayUrls.returnUrl);
        params.addProperty("withdrawType", "0");
        return params.toString();
    }

    @Override
    protected String getPath() {
        return "/trade/api/yeepay/withdraw/init";
    }

    @Override
    protected Object parseData(JsonElement root, JsonElement data) {
        return parseInit(root, data);
    }

    protected PaymentInit parseInit(JsonElement root, JsonElement data) {
        String requestNo = "";
        String url = "";

        if (root.isJsonObject()) {
            final JsonObject object = root.getAsJsonObject();
            if (object.has("requestNo")) {
                requestNo = object.get("requestNo").getAsString();
            }
        }
        if (data.isJsonObject()) {
            final JsonObject object = data.getAsJsonObject();
            if (object.has("url")) {
                url = object.get("url").getAsString();
            }
        }

        // Both values are needed to build the PaymentInit; a reply missing either yields null
        // rather than a partial object.
        if (TextUtils.isEmpty(requestNo) || TextUtils.isEmpty(url)) {
            return null;
        }
        return new PaymentInit(requestNo, url);
    }
}
