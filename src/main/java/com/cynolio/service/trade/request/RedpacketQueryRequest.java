/*
 * Queries a red packet by id alone, sending {"id": id} as the signed body. The reply is parsed
 * exactly as in RedpacketGetRequest: the top-level object is decoded as RedpacketInfo and
 * converted with toView.
 */
package com.cynolio.service.trade.request;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.model.RedpacketDetail;
import com.cynolio.service.model.RedpacketInfo;
import com.cynolio.service.response.Result;
import com.cynolio.service.util.JsonUtils;

public class RedpacketQueryRequest extends SignedRequest<RedpacketDetail> {

    private final String id;

    public RedpacketQueryRequest(MutableLiveData<Result<RedpacketDetail>> liveData, String id) {
        super(liveData);
        this.id = id;
    }

    @Override
    protected String buildRequestBody() {
        // The id stays a JSON string, giving for example {"id":"abc"}.
        JsonObject params = new JsonObject();
        params.addProperty("id", id);
        return params.toString();
    }

    /**
     * A non-object payload gives null rather than a detail view.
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
        return "/trade/api/hongbao/query";
    }
}
