/*
 * Updates a team's name, intro, icon and announcement, sending only the fields that are non-empty.
 * On an object reply it records the team's sequence number and update time in the settings
 * repository. The caller only receives true, so the stored seq and timestamp are the lasting
 * effect of parsing.
 */
package com.cynolio.service.team.request;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.response.Result;

/**
 * 修改群信息
 */
public class UpdateTeamRequest extends BaseRequest {

    private long teamId;
    private String name;
    private String intro;
    private String icon;
    private String announce;

    @Override
    protected Object parseResponse(JsonElement result) {
        return parseResult(result);
    }

    public UpdateTeamRequest(MutableLiveData<Result<Boolean>> result,
                                 long teamId,
                                 String name,
                                 String intro,
                                 String icon,
                                 String announce) {
        super(result);
        this.teamId = teamId;
        this.name = name;
        this.intro = intro;
        this.icon = icon;
        this.announce = announce;
    }

    @Override
    protected String buildRequestBody() {
        JsonObject jsonObject = newJsonObject();
        jsonObject.addProperty("tid", teamId);

        // TextUtils.isEmpty treats null and "" alike, so either leaves the key out. A field
        // therefore cannot be set to an empty string through this request, and a call with all
        // four empty sends only tid.
        if(!TextUtils.isEmpty(name)) {
            jsonObject.addProperty("name", name);
        }
        if(!TextUtils.isEmpty(intro)) {
            jsonObject.addProperty("intro", intro);
        }
        if(!TextUtils.isEmpty(icon)) {
            jsonObject.addProperty("icon", icon);
        }
        if(!TextUtils.isEmpty(announce)) {
            jsonObject.addProperty("announce", announce);
        }

        return jsonObject.toString();
    }

    protected Boolean parseResult(JsonElement jsonElement) {
        if(jsonElement.isJsonObject()) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            // seq is saved for this team id before the timestamp. getAsLong throws if the value is
            // not numeric, which stops parsing before utime is looked at.
            if(jsonObject.has("seq")) {
                long seq = jsonObject.get("seq").getAsLong();
                service.getSettingsRepo().saveTeamSeq(teamId, seq);
            }
            if(jsonObject.has("teamInfo")) {
                // getAsJsonObject casts the value, so teamInfo must be a JSON object when present,
                // or parsing throws.
                JsonObject teamInfo = jsonObject.getAsJsonObject("teamInfo");
                if(teamInfo.has("utime")) {
                    long utime = teamInfo.get("utime").getAsLong();
                    // The update time is passed without a team id, unlike saveTeamSeq.
                    service.getSettingsRepo().saveTeamTimestamp(utime);
                }
            }
        }
        // true is returned even when the reply is not an object or has neither field.
        return true;
    }

    @Override
    protected String getPath() {
        return "/team/update";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }

}
