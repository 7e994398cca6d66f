/*
 * Sets a single bit flag for a friend through /user/info/setBits and reports the outcome as a
 * Boolean.
 */
package com.cynolio.service.user.request;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.response.Result;

public class SetUserBitsRequest extends BaseRequest<Boolean> {

    private long friendId;
    private int bitPos;
    private boolean bitValue;

    public SetUserBitsRequest(MutableLiveData<Result<Boolean>> result, long friendId,
                              int bitPos, boolean bitValue) {
        super(result);
        this.friendId = friendId;
        this.bitPos = bitPos;
        this.bitValue = bitValue;
    }

    @Override
    protected String getPath() {
        return "/user/info/setBits";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }

    @Override
    protected String buildRequestBody() {
        JsonObject body = newJsonObject();
        body.addProperty("fid", friendId);
        JsonObject bitPosMap = new JsonObject();
        // The bit position becomes a string key. Example: bitPos 3 with bitValue true gives
        // bitPosMap {"3":true} next to fid.
        bitPosMap.addProperty("" + bitPos, bitValue);
        body.add("bitPosMap", bitPosMap);
        return body.toString();
    }

    @Override
    protected Boolean parseResponse(JsonElement dataJson) {
        return parseSuccess(dataJson);
    }

    /**
     * Ignores dataJson and always returns true.
     */
    protected Boolean parseSuccess(JsonElement dataJson) {
        return true;
    }

}
