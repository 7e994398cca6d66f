/*
 * Fetches who received a given red packet and builds a RedpacketDetail from the reply. Only
 * redPacketNo goes to the server. userNo and type are never sent; they are copied onto the parsed
 * RedPacket together with the member list, and then RedPacket.toDetail converts it.
 */
package com.cynolio.service.trade.request;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.entity.UserInfo;
import com.cynolio.service.model.RedPacket;
import com.cynolio.service.model.RedpacketDetail;
import com.cynolio.service.model.RedpacketType;
import com.cynolio.service.util.JsonUtils;

import java.util.List;

public class ListReceiveRedpacketRequest extends YeepayBaseRequest {

    private final String redPacketNo;
    private final String userNo;
    private final RedpacketType type;

    public ListReceiveRedpacketRequest(MutableLiveData owner, String redPacketNo, String userNo, RedpacketType type) {
        super(owner);
        this.redPacketNo = redPacketNo;
        this.userNo = userNo;
        this.type = type;
    }

    @Override
    protected String buildRequestBody() {
        final JsonObject params = new JsonObject();
        params.addProperty("redPacketNo", redPacketNo);
        return params.toString();
    }

    @Override
    protected String getPath() {
        return "/trade/api/yeepay/redpacket/listReceive";
    }

    @Override
    protected Object parseData(JsonElement root, JsonElement data) {
        return parseReceives(root, data);
    }

    protected RedpacketDetail parseReceives(JsonElement root, JsonElement data) {
        // Stays null unless root is an object with a users field, so the packet's members can be
        // null.
        List<UserInfo> members = null;

        if (root.isJsonObject()) {
            final JsonObject jsonObject = root.getAsJsonObject();
            if (jsonObject.has("users")) {
                // The users value must be a JSON array; Gson's getAsJsonArray throws
                // IllegalStateException otherwise.
                members = JsonUtils.fromJsonArray(jsonObject.get("users").getAsJsonArray(), UserInfo.listType);
            }
        }

        // The whole data element is deserialized as the packet, and the setters that follow
        // overwrite whatever it carried for extra, remark, type and members.
        final RedPacket redPacket = JsonUtils.fromJsonElement(data, RedPacket.class);
        redPacket.setExtra(redPacketNo);
        redPacket.setRemark(userNo);
        redPacket.setType(type);
        redPacket.setMembers(members);
        return RedPacket.toDetail(redPacket);
    }
}
