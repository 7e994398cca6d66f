/*
 * Resolves a scanned QR code string at /qr/query into a TeamDetailData that describes either a
 * user or a team. The body carries only the code; parseQrCodeResult reads the reply's type, then
 * fills the parts of the result that this type calls for from the nested object member.
 */
package com.cynolio.service.request.qrcode;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.entity.TeamMember;
import com.cynolio.service.entity.UserInfo;
import com.cynolio.service.model.QrCodeType;
import com.cynolio.service.model.TeamDetailData;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.response.Result;
import com.cynolio.service.util.JsonUtils;

public class QrCodeQueryRequest extends BaseRequest {

    private String qrCode;

    public QrCodeQueryRequest(MutableLiveData<Result<TeamDetailData>> liveData, String qrCode) {
        super(liveData);
        this.qrCode = qrCode;
    }

    @Override
    protected Object parseResponse(JsonElement result) {
        return parseQrCodeResult(result);
    }

    @Override
    protected String buildRequestBody() {
        JsonObject body = newJsonObject();
        body.addProperty("qrCode", qrCode);
        return body.toString();
    }

    protected TeamDetailData parseQrCodeResult(JsonElement result) {
        if (result.isJsonObject()) {
            TeamDetailData detailData = new TeamDetailData();
            JsonObject body = result.getAsJsonObject();
            // The type string is stored before anything else, so even a reply with no object
            // member comes back with the type set.
            String type = body.get("type").getAsString();
            detailData.setType(type);

            JsonObject object = body.getAsJsonObject("object");
            if (object == null) {
                return detailData;
            }

            // A USER reply fills only the owner, from userInfo; a type other than USER or TEAM
            // leaves only the type filled.
            if (TextUtils.equals(type, QrCodeType.USER.name())) {
                detailData.setOwner(JsonUtils.fromJsonElement(object.get("userInfo"), UserInfo.class));
            } else if (TextUtils.equals(type, QrCodeType.TEAM.name())) {
                detailData.setTeamInfo(JsonUtils.fromJsonElement(object.get("teamInfo"), TeamInfo.class));

                // Members and users are set only when their fields are present and are arrays;
                // otherwise those parts keep TeamDetailData's defaults, while teamInfo is passed
                // to JsonUtils even when absent.
                JsonElement teamMemberList = object.get("teamMemberList");
                if (teamMemberList != null && teamMemberList.isJsonArray()) {
                    detailData.setMembers(JsonUtils.fromJsonArray(teamMemberList.getAsJsonArray(), TeamMember.listType));
                }

                JsonElement userInfoList = object.get("userInfoList");
                if (userInfoList != null && userInfoList.isJsonArray()) {
                    detailData.setUsers(JsonUtils.fromJsonArray(userInfoList.getAsJsonArray(), UserInfo.listType));
                }
            }
            return detailData;
        } else {
            // A reply that is not a JSON object gives null rather than an empty TeamDetailData.
            return null;
        }
    }

    @Override
    protected String getPath() {
        return "/qr/query";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }

}
