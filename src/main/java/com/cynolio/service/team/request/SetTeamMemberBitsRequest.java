/*
 * Changes one numbered flag through the member setBits route, sending tid and a one-entry
 * bitPosMap. The reply is ignored and true is returned.
 */
package com.cynolio.service.team.request;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.response.Result;

/**
 * 修改成员属性
 *
 */
public class SetTeamMemberBitsRequest extends BaseRequest {

    private long teamId;
    private int bitPos;
    private boolean bitValue;

    @Override
    protected Object parseResponse(JsonElement result) {
        return parseResult(result);
    }

    public SetTeamMemberBitsRequest(MutableLiveData<Result<Boolean>> result,
                                    long teamId,
                                    int bitPos,
                                    boolean bitValue) {
        super(result);
        this.teamId = teamId;
        this.bitPos = bitPos;
        this.bitValue = bitValue;
    }

    @Override
    protected String buildRequestBody() {
        JsonObject jsonObject = newJsonObject();
        jsonObject.addProperty("tid", teamId);
        JsonObject bitPosMap = new JsonObject();
        // The position becomes a string key, so bitPos 5 with bitValue false gives {"5":false}
        // inside bitPosMap.
        bitPosMap.addProperty("" + bitPos, bitValue);
        jsonObject.add("bitPosMap", bitPosMap);
        return jsonObject.toString();
    }

    /**
     * Unlike SetTeamBitsRequest, no TeamInfo is parsed back; callers get only true.
     */
    protected Boolean parseResult(JsonElement jsonElement) {
        return true;
    }

    @Override
    protected String getPath() {
        return "/team/member/setBits";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }

}
