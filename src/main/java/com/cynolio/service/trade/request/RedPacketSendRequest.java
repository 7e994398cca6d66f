/*
 * Sends a red packet through Yeepay and returns a PaymentInit built from the packet number and
 * redirect URL in the reply. The request shape is chosen by packet type. The constructor picks a
 * SendStrategy once, and getPath and buildRequestBody both forward to it, so the path and the body
 * always come from the same strategy. The amount is held in cents and written as a two-decimal
 * string.
 */
package com.cynolio.service.trade.request;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import java.math.BigDecimal;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.model.PaymentInit;
import com.cynolio.service.model.RedpacketType;

public class RedPacketSendRequest extends YeepayBaseRequest {

    /**
     * Fixed at construction. It supplies both the endpoint path and the body for this request.
     */
    private final SendStrategy strategy;

    public RedPacketSendRequest(MutableLiveData liveData, long toUid, String name, long amount, int count, RedpacketType type) {
        super(liveData);
        strategy = createStrategy(toUid, name, amount, count, type);
    }

    /**
     * Only TYPE_RANDOM selects RandomSendStrategy. Every other type, including null, falls through
     * to NormalSendStrategy.
     */
    private SendStrategy createStrategy(long toUid, String name, long amount, int count, RedpacketType type) {
        return RedpacketType.TYPE_RANDOM == type
                ? new RandomSendStrategy(toUid, name, amount, count)
                : new NormalSendStrategy(toUid, name, amount, count);
    }

    @Override
    protected String getPath() {
        return strategy.getPath();
    }

    @Override
    protected String buildRequestBody() {
        return strategy.buildRequestBody();
    }

    /**
     * Both "redPacketNo" and "redirectUrl" must be present and non-empty. If either is missing or
     * empty, or the data is not an object, the result is null.
     */
    protected PaymentInit parseSendResult(JsonElement header, JsonElement data) {
        String no = "";
        String uri = "";
        if (data.isJsonObject()) {
            JsonObject jsonObject = data.getAsJsonObject();
            if (jsonObject.has("redPacketNo")) {
                no = jsonObject.get("redPacketNo").getAsString();
            }
            if (jsonObject.has("redirectUrl")) {
                uri = jsonObject.get("redirectUrl").getAsString();
            }
        }
        return TextUtils.isEmpty(no) || TextUtils.isEmpty(uri)
                ? null
                : new PaymentInit(no, uri);
    }

    @Override
    protected Object parseData(JsonElement header, JsonElement data) {
        return parseSendResult(header,data);
    }

    private static class SingleSendStrategy extends SendStrategy {

        SingleSendStrategy(long toUid, String name, long amount, int count) {
            super(toUid, name, amount, count);
        }

        @Override
        String buildRequestBody() {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("amount", BigDecimal.valueOf(amount, 2).toPlainString());
            jsonObject.addProperty("redirectUrl", YeepayUrls.returnUrl);
            jsonObject.addProperty("toUid", String.valueOf(toUid));
            jsonObject.addProperty("name", name);
            return jsonObject.toString();
        }

        @Override
        String getPath() {
            return "/trade/api/yeepay/redpacket/singlesend";
        }
    }

    private static class RandomSendStrategy extends SendStrategy {

        RandomSendStrategy(long toUid, String name, long amount, int count) {
            super(toUid, name, amount, count);
        }

        @Override
        String buildRequestBody() {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("redirectUrl", YeepayUrls.returnUrl);
            // BigDecimal.valueOf(amount, 2) moves the cent count two places, so 1050 cents becomes
            // "10.50", sent as the packet total. count tells the server how many shares to split
            // it into.
            jsonObject.addProperty("amount", BigDecimal.valueOf(amount, 2).toPlainString());
            jsonObject.addProperty("count", count);
            jsonObject.addProperty("name", name);
            return jsonObject.toString();
        }

        @Override
        String getPath() {
            return "/trade/api/yeepay/redpacket/randomsend";
        }
    }

    private static class NormalSendStrategy extends SendStrategy {

        NormalSendStrategy(long toUid, String name, long amount, int count) {
            super(toUid, name, amount, count);
        }

        @Override
        String buildRequestBody() {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("redirectUrl", YeepayUrls.returnUrl);
            // The total is divided evenly in cents before scaling, and integer division drops the
            // remainder: 1000 cents over 3 gives 333, sent as "3.33" per packet. count must be
            // non-zero, or the division throws ArithmeticException.
            jsonObject.addProperty("singleAmount", BigDecimal.valueOf(amount / count, 2).toPlainString());
            jsonObject.addProperty("count", count);
            jsonObject.addProperty("name", name);
            return jsonObject.toString();
        }

        @Override
        String getPath() {
            return "/trade/api/yeepay/redpacket/normalsend";
        }
    }

    /**
     * Base for the request shapes. It holds the four constructor values unchanged, and each
     * subclass decides which of them go into the body and which path is used.
     */
    private abstract static class SendStrategy {

        protected final long toUid;
        protected final String name;
        // amount in cents
        protected final long amount;
        protected final int count;

        SendStrategy(long toUid, String name, long amount, int count) {
            this.toUid = toUid;
            this.name = name;
            this.amount = amount;
            this.count = count;
        }

        abstract String getPath();

        abstract String buildRequestBody();
    }
}
