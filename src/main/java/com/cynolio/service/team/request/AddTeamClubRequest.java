/*
 * Builds and parses the request that adds a club to a team. The constructor stores the team id and
 * the club's title, icon, intro and url. buildRequestBody writes them as one JSON object under
 * tid, title, icon, intro and url, and parseResponse turns the reply into the TeamClub delivered
 * through the result LiveData. The route comes from getPath and the method string from getMethod.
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
 * 添加俱乐部
 */
public class AddTeamClubRequest extends BaseRequest {

    private long teamId;
    private String title;
    private String icon;
    private String intro;
    private String url;

    @Override
    protected Object parseResponse(JsonElement result) {
        return parseClub(result);
    }

    public AddTeamClubRequest(MutableLiveData<Result<TeamClub>> result,
                              long teamId,
                              String title,
                              String icon,
                              String intro,
                              String url) {
        super(result);
        this.teamId = teamId;
        this.title = title;
        this.icon = icon;
        this.intro = intro;
        this.url = url;
    }

    @Override
    protected String buildRequestBody() {
        // The body starts from the object newJsonObject() returns rather than a bare JsonObject;
        // Gson's addProperty stores a null string as JSON null instead of dropping the key.
        JsonObject jsonObject = newJsonObject();
        jsonObject.addProperty("tid", teamId);
        jsonObject.addProperty("title", title);
        jsonObject.addProperty("icon", icon);
        jsonObject.addProperty("intro", intro);
        jsonObject.addProperty("url", url);
        return jsonObject.toString();
    }

    /**
     * The whole reply element is mapped to TeamClub, not a nested field. An array or primitive
     * reply yields null, and the element must not be null because isJsonObject is called on it.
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
