/*
 * Creates a red packet by posting its name, amount, count and type as a signed JSON body. The
 * "hongbao" object of the reply is decoded as Redpacket2, and Redpacket2.toView converts it into
 * the RedPacketInfo returned to the caller.
 */
package com.cynolio.service.trade.request;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.model.RedPacketInfo;
import com.cynolio.service.model.Redpacket2;
import com.cynolio.service.model.RedpacketType;
import com.cynolio.service.response.Result;
import com.cynolio.service.util.JsonUtils;

import java.util.Map;

public class RedpacketCreateRequest extends SignedRequest<RedPacketInfo> {

    private String name;
    private int amount;
    private int count;
    private RedpacketType type;

    public RedpacketCreateRequest(MutableLiveData<Result<RedPacketInfo>> liveData, String name, int amount, int count, RedpacketType type) {
        super(liveData);
        this.name = name;
        this.amount = amount;
        this.count = count;
        this.type = type;
    }

    /**
     * Numbers are sent as strings and the type as its enum ordinal, so amount 500 and count 5
     * become "500" and "5", and the second declared RedpacketType constant becomes "1". Reordering
     * the constants therefore changes the value sent for each type, and a null type throws at
     * ordinal().
     */
    private Map buildParams() {
        ParamsBuilder builder = paramsBuilder(4);
        builder.put("name", name);
        builder.put("amount", "" + amount);
        builder.put("count", "" + count);
        builder.put("type", "" + type.ordinal());
        return builder.build();
    }

    @Override
    protected String buildRequestBody() {
        return JsonUtils.toJson(buildParams());
    }

    /**
     * Returns null for a non-object payload; otherwise the nested packet is decoded and passed
     * through toView.
     */
    protected RedPacketInfo parseRedpacket(JsonElement redpacket) {
        if (redpacket.isJsonObject()) {
            JsonObject jsonObject = redpacket.getAsJsonObject();
            Redpacket2 packet = JsonUtils.fromJsonElement(
                    (jsonObject != null) ? jsonObject.getAsJsonObject("hongbao") : null,
                    Redpacket2.class);
            return Redpacket2.toView(packet);
        } else {
            return null;
        }
    }

    @Override
    protected RedPacketInfo parseBody(JsonElement payload) {
        return parseRedpacket(payload);
    }

    @Override
    protected String getPath() {
        return "/trade/api/hongbao/create";
    }
}
