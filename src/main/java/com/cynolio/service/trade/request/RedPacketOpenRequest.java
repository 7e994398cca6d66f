/*
 * Opens a red packet within a chat session through the Yeepay service, sending the packet number,
 * session id and session type. The reply becomes a RedpacketStatusSource carrying the received
 * amount and a ReceiveState. parseData delegates to parseOpenResult, which reads only the data
 * element, and the nested OpenResult answers status checks from those two values.
 */
package com.cynolio.service.trade.request;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.model.RedPacketState.ReceiveState;
import com.cynolio.service.model.RedpacketStatusSource;

public class RedPacketOpenRequest extends YeepayBaseRequest {

    private final String redPacketNo;
    private final long sessionId;
    private final String sessionType;

    public RedPacketOpenRequest(MutableLiveData liveData, String redPacketNo, long sessionId, String sessionType) {
        super(liveData);
        this.redPacketNo = redPacketNo;
        this.sessionId = sessionId;
        this.sessionType = sessionType;
    }

    @Override
    protected String getPath() {
        return "/trade/api/yeepay/redpacket/open";
    }

    @Override
    protected String buildRequestBody() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("redPacketNo", redPacketNo);
        // sessionId goes out as a JSON number, while sessionType is a string property.
        jsonObject.addProperty("sessionId", sessionId);
        jsonObject.addProperty("sessionType", sessionType);
        return jsonObject.toString();
    }

    protected RedpacketStatusSource parseOpenResult(JsonElement header, JsonElement data) {
        // These defaults cover replies with missing members: amount 0 and state NONE are kept when
        // "amount" or "openResult" is absent, so the returned OpenResult then reports isAvailable
        // as true.
        long amount = 0;
        ReceiveState result = ReceiveState.NONE;
        if (data.isJsonObject()) {
            JsonObject jsonObject = data.getAsJsonObject();
            // Math.round absorbs double error in the conversion to cents. For example, 0.29 * 100
            // evaluates to 28.999999999999996, which rounds to 29 cents; plain truncation would
            // give 28.
            if (jsonObject.has("amount")) {
                // server sends yuan, kept in cents
                amount = Math.round(jsonObject.get("amount").getAsDouble() * 100);
            }
            if (jsonObject.has("openResult")) {
                result = ReceiveState.find(jsonObject.get("openResult").getAsString());
            }
            return new OpenResult(amount, result);
        }
        return null;
    }

    @Override
    protected Object parseData(JsonElement header, JsonElement data) {
        return parseOpenResult(header, data);
    }

    /**
     * Immutable: amount and openState are fixed at construction, and each override reads only
     * those two values.
     */
    private static class OpenResult extends RedpacketStatusSource {

        private final long amount;
        private final ReceiveState openState;

        OpenResult(long amount, ReceiveState openState) {
            this.amount = amount;
            this.openState = openState;
        }

        @Override
        public long getId() {
            return amount;
        }

        @Override
        public boolean isFinished() {
            return openState == ReceiveState.OK
                    || openState == ReceiveState.RECEIVED;
        }

        @Override
        public boolean isAvailable() {
            return openState == ReceiveState.NONE;
        }

        @Override
        public boolean isMine() {
            return openState == ReceiveState.EXPIRE;
        }
    }
}
