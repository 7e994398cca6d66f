/*
 * Sets one numbered flag on a team and returns the updated TeamInfo from the reply's teamInfo
 * field. The body wraps the flag in a bitPosMap object keyed by its position.
 */
package com.cynolio.service.team.request;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.response.Result;
import com.cynolio.service.util.JsonUtils;

/**
 * 修改群属性
 *
 */
public class SetTeamBitsRequest extends BaseRequest {

    private long teamId;
    private int bitPos;
    private boolean bitValue;

    @Override
    protected Object parseResponse(JsonElement result) {
        return parseTeamInfo(result);
    }

    public SetTeamBitsRequest(MutableLiveData<Result<TeamInfo>> result,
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
        // JSON object keys are strings, so the position is turned into its decimal form: bitPos 3
        // with bitValue true produces "bitPosMap":{"3":true}. Only one entry is sent per request,
        // so setting several flags takes several requests.
        bitPosMap.addProperty("" + bitPos, bitValue);
        jsonObject.add("bitPosMap", bitPosMap);
        return jsonObject.toString();
    }

    /**
     * A non-object reply gives null; otherwise only the nested teamInfo field is decoded.
     */
    protected TeamInfo parseTeamInfo(JsonElement jsonElement) {
        TeamInfo team = null;
        if(jsonElement.isJsonObject()) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            team = JsonUtils.fromJsonElement(jsonObject.get("teamInfo"), TeamInfo.class);
        }
        return team;
    }

    @Override
    protected String getPath() {
        return "/team/setBits";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }

}
