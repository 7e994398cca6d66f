/*
 * Asks the Yeepay red-packet service to grab a packet by its number, and maps the reply's
 * "grabResult" string to an OpenState wrapped in a RedpacketStatus. buildRequestBody sends only
 * redPacketNo. parseData delegates to parseGrabResult, which ignores the header. The nested
 * GrabResult answers the status checks from that one stored state.
 */
package com.cynolio.service.trade.request;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.model.RedPacketState.OpenState;
import com.cynolio.service.model.RedpacketStatus;

public class RedPacketGrabRequest extends YeepayBaseRequest {

    private final String redPacketNo;

    public RedPacketGrabRequest(MutableLiveData liveData, String redPacketNo) {
        super(liveData);
        this.redPacketNo = redPacketNo;
    }

    @Override
    protected String getPath() {
        return "/trade/api/yeepay/redpacket/grab";
    }

    @Override
    protected String buildRequestBody() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("redPacketNo", redPacketNo);
        return jsonObject.toString();
    }

    protected RedpacketStatus parseGrabResult(JsonElement header, JsonElement data) {
        // A reply object without "grabResult" still yields a GrabResult, with EMPTY as its state.
        // Only a data element that is not an object gives null.
        OpenState result = OpenState.EMPTY;
        if (data.isJsonObject()) {
            JsonObject jsonObject = data.getAsJsonObject();
            if (jsonObject.has("grabResult")) {
                // OpenState.find resolves the server string. What it returns for an unknown string
                // depends on that enum.
                result = OpenState.find(jsonObject.get("grabResult").getAsString());
            }
            return new GrabResult(result);
        }
        return null;
    }

    @Override
    protected Object parseData(JsonElement header, JsonElement data) {
        return parseGrabResult(header,data);
    }

    /**
     * Immutable holder. Each of the four status checks compares the single OpenState given at
     * construction to a different constant, so at most one of them is true.
     */
    private static class GrabResult extends RedpacketStatus {
        private final OpenState state;

        GrabResult(OpenState state) {
            this.state = state;
        }

        @Override
        public boolean isExpired() {
            return state == OpenState.OPENED;
        }

        @Override
        public boolean isDone() {
            return state == OpenState.CAN_OPEN;
        }

        @Override
        public boolean isMine() {
            return state == OpenState.EMPTY;
        }

        @Override
        public boolean isAvailable() {
            return state == OpenState.EXPIRE;
        }
    }
}
