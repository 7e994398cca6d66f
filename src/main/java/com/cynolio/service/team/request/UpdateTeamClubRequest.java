/*
 * Changes an existing club of a team. The body carries tid, the club id as id, and the title,
 * icon, intro and url. The reply object is decoded directly into the TeamClub returned to the
 * caller.
 */
package com.cynolio.service.team.request;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.entity.TeamClub;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.response.Result;
import com.cynolio.service.util.JsonUtils;

/**
 * 修改俱乐部
 */
public class UpdateTeamClubRequest extends BaseRequest {

    private long clubId;
    private long teamId;
    private String title;
    private String icon;
    private String intro;
    private String url;

    @Override
    protected Object parseResponse(JsonElement result) {
        return parseClub(result);
    }

    /**
     * Argument order is teamId then clubId, the reverse of the field order. Swapping them sends
     * each id under the other's key without any error.
     */
    public UpdateTeamClubRequest(MutableLiveData<Result<TeamClub>> result,
                                 long teamId,
                                 long clubId,
                                 String title,
                                 String icon,
                                 String intro,
                                 String url) {
        super(result);
        this.clubId = clubId;
        this.teamId = teamId;
        this.title = title;
        this.icon = icon;
        this.intro = intro;
        this.url = url;
    }

    @Override
    protected String buildRequestBody() {
        JsonObject jsonObject = newJsonObject();
        jsonObject.addProperty("tid", teamId);
        jsonObject.addProperty("id", clubId);
        // All four text fields are always written, whether or not they changed. Gson turns a null
        // string into JSON null rather than dropping the key.
        jsonObject.addProperty("title", title);
        jsonObject.addProperty("icon", icon);
        jsonObject.addProperty("intro", intro);
        jsonObject.addProperty("url", url);
        return jsonObject.toString();
    }

    /**
     * The top-level reply object itself is mapped to TeamClub; any other element type gives null.
     */
    protected TeamClub parseClub(JsonElement jsonElement) {
        TeamClub teamClub = null;
        if(jsonElement.isJsonObject()) {
            teamClub = JsonUtils.fromJsonElement(jsonElement, TeamClub.class);
        }
        return teamClub;
    }

    @Override
    protected String getPath() {
        return "/team/club/add";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }

}
