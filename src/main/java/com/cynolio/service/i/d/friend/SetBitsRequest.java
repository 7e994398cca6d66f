/*
 * Turns one numbered flag on or off for a friend and returns the friend record carried in the
 * reply. Each request changes exactly one position: buildRequestBody puts a single entry in
 * bitPosMap. parseFriend reads the friend member for the Result<FriendInfo> LiveData.
 */
package com.cynolio.service.i.d.friend;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.entity.FriendInfo;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.response.Result;
import com.cynolio.service.util.JsonUtils;

public class SetBitsRequest extends BaseRequest {

    private long friendId;
    private int bit;
    private boolean enabled;

    public SetBitsRequest(MutableLiveData<Result<FriendInfo>> liveData, long friendId, int bit, boolean enabled) {
        super(liveData);
        this.friendId = friendId;
        this.bit = bit;
        this.enabled = enabled;
    }

    @Override
    protected String buildRequestBody() {
        JsonObject body = newJsonObject();
        body.addProperty("fid", this.friendId);
        JsonObject map = new JsonObject();
        // The bit index becomes the map key as a string. Bit 3 enabled for friend 7 gives
        // {"fid":7,"bitPosMap":{"3":true}}. No range check is made on bit.
        map.addProperty(this.bit + "", this.enabled);
        body.add("bitPosMap", map);
        return body.toString();
    }

    @Override
    protected Object parseResponse(JsonElement json) {
        return parseFriend(json);
    }

    /**
     * A missing friend member passes null to JsonUtils.fromJsonElement. A reply that is not an
     * object returns null.
     */
    protected FriendInfo parseFriend(JsonElement json) {
        if (json.isJsonObject()) {
            JsonObject data = json.getAsJsonObject();
            JsonElement friend = data.get("friend");
            return JsonUtils.fromJsonElement(friend, FriendInfo.class);
        }
        return null;
    }

    @Override
    protected String getPath() {
        return "/friend/setBits";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }
}
