/*
 * Joins a team using a scanned QR code string, which is the only field in the body. The reply's
 * teamInfo and teamMemberList are decoded into a Pair of TeamInfo and member list. The joined
 * team's data is only returned to the caller; parsing stores nothing locally.
 */
package com.cynolio.service.team.request;

import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.entity.TeamMember;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.response.Result;
import com.cynolio.service.util.JsonUtils;

import java.util.List;

/**
 * 扫码入群
 */
public class JoinTeamByQrRequest extends BaseRequest {

    private String qrCode;

    @Override
    protected Object parseResponse(JsonElement result) {
        return parseTeamWithMembers(result);
    }

    public JoinTeamByQrRequest(MutableLiveData<Result<Pair<TeamInfo, List<TeamMember>>>> result,
                               String qrCode) {
        super(result);
        this.qrCode = qrCode;
    }

    @Override
    protected String buildRequestBody() {
        JsonObject jsonObject = newJsonObject();
        jsonObject.addProperty("qrCode", qrCode);
        return jsonObject.toString();
    }

    /**
     * A non-object reply gives null. An object reply always yields a Pair built from the two
     * decodes, so a missing teamInfo or teamMemberList shows up as a null half, not as a null
     * Pair.
     */
    protected Pair<TeamInfo, List<TeamMember>> parseTeamWithMembers(JsonElement jsonElement) {
        Pair<TeamInfo, List<TeamMember>> outPair = null;
        if(jsonElement.isJsonObject()) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            TeamInfo teamInfo = JsonUtils.fromJsonElement(jsonObject.get("teamInfo"), TeamInfo.class);
            JsonArray jsonArray = jsonObject.getAsJsonArray("teamMemberList");
            List<TeamMember> teamMembers = JsonUtils.fromJsonArray(jsonArray, TeamMember.listType);
            outPair = new Pair<>(teamInfo, teamMembers);
        }
        return outPair;
    }

    @Override
    protected String getPath() {
        return "/team/joinQr";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }

}
