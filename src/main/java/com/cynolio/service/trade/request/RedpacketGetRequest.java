/*
 * Fetches a red packet by id together with a session id and session type, using a hand-built JSON
 * body instead of a params builder. The whole reply object is decoded as RedpacketInfo and
 * converted into a RedpacketDetail view.
 */
package com.cynolio.service.trade.request;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.model.RedpacketDetail;
import com.cynolio.service.model.RedpacketInfo;
import com.cynolio.service.response.Result;
import com.cynolio.service.util.JsonUtils;

public class RedpacketGetRequest extends SignedRequest<RedpacketDetail> {

    private final String id;
    private final long sessionId;
    private final String sessionType;

    public RedpacketGetRequest(MutableLiveData<Result<RedpacketDetail>> liveData,
                               String id,
                               long sessionId, String sessionType) {
        super(liveData);
        this.id = id;
        this.sessionId = sessionId;
        this.sessionType = sessionType;
    }

    /**
     * Builds a nested body such as {"id":"abc","ext":{"sessionId":7,"sessionType":"group"}}.
     * Unlike the builder-based requests, sessionId stays a JSON number here.
     */
    @Override
    protected String buildRequestBody() {
        JsonObject ext = new JsonObject();
        ext.addProperty("sessionId", sessionId);
        ext.addProperty("sessionType", sessionType);

        JsonObject params = new JsonObject();
        params.addProperty("id", id);
        params.add("ext", ext);

        return params.toString();
    }

    /**
     * The top-level payload itself is decoded rather than a nested member; a non-object payload
     * gives null.
     */
    protected RedpacketDetail parseRedpacket(JsonElement redpacket) {
        if (redpacket.isJsonObject()) {
            return RedpacketInfo.toView(JsonUtils.fromJsonElement(redpacket, RedpacketInfo.class));
        } else {
            return null;
        }
    }

    @Override
    protected RedpacketDetail parseBody(JsonElement payload) {
        return parseRedpacket(payload);
    }

    @Override
    protected String getPath() {
        return "/trade/api/hongbao/get";
    }
}
