/*
 * Starts a Yeepay transfer of a cent amount to another user and returns a PaymentInit pairing the
 * request number with the payment page URL. The body carries the amount, recipient, uuid, note and
 * the return URL from YeepayUrls. parseData delegates to parseInitResult, which reads the request
 * number from the header and the URL from the data.
 */
package com.cynolio.service.trade.request;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.model.PaymentInit;

import java.math.BigDecimal;

public class TransferInitRequest extends YeepayBaseRequest {

    private final long amount;
    private final long toUid;
    private final String note;
    private final String uuid;

    public TransferInitRequest(MutableLiveData liveData, String uuid, long amount, long toUid, String note) {
        super(liveData);
        this.amount = amount;
        this.toUid = toUid;
        this.note = note;
        this.uuid = uuid;
    }

    @Override
    protected String getPath() {
        return "/trade/api/yeepay/transfer/init";
    }

    @Override
    protected String buildRequestBody() {
        JsonObject jsonObject = new JsonObject();
        // The amount is in cents and shifted two decimal places, so 2599 becomes "25.99". toUid is
        // sent as a string rather than a number.
        jsonObject.addProperty("amount", BigDecimal.valueOf(amount, 2).toPlainString());
        jsonObject.addProperty("toUid", String.valueOf(toUid));
        jsonObject.addProperty("uuid", uuid);
        jsonObject.addProperty("note", note);
        jsonObject.addProperty("redirectUrl", YeepayUrls.returnUrl);
        return jsonObject.toString();
    }

    /**
     * The request number comes from "requestNo" in the header, while "url" comes from data. Both
     * must be non-empty, otherwise null is returned.
     */
    protected PaymentInit parseInitResult(JsonElement header, JsonElement data) {
        String no = "";
        String uri = "";
        if (header.isJsonObject()) {
            JsonObject jsonObject = header.getAsJsonObject();
            if (jsonObject.has("requestNo")) {
                no = jsonObject.get("requestNo").getAsString();
            }
        }
        if (data.isJsonObject()) {
            JsonObject jsonObject = data.getAsJsonObject();
            if (jsonObject.has("url")) {
                uri = jsonObject.get("url").getAsString();
            }
        }
        return TextUtils.isEmpty(no) || TextUtils.isEmpty(uri)
                ? null
                : new PaymentInit(no, uri);
    }

    @Override
    protected Object parseData(JsonElement header, JsonElement data) {
        return parseInitResult(header, data);
    }
}
