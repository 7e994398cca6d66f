/*
 * Sets the alias shown for one friend by sending fid and alias. parseResult reports true for any
 * reply that reaches it.
 */
package com.cynolio.service.i.d.friend;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.response.Result;

public class SetAliasRequest extends BaseRequest {

    private long friendId;
    private String alias;

    public SetAliasRequest(MutableLiveData<Result<Boolean>> liveData, long friendId, String alias) {
        super(liveData);
        this.friendId = friendId;
        this.alias = alias;
    }

    @Override
    protected String buildRequestBody() {
        JsonObject body = newJsonObject();
        body.addProperty("fid", this.friendId);
        // Added even when null or empty, unlike the optional alias in AddFriendRequest and
        // ApplyFriendRequest.
        body.addProperty("alias", this.alias);
        return body.toString();
    }

    @Override
    protected Object parseResponse(JsonElement json) {
        return parseResult(json);
    }

    /**
     * Returns true without reading json.
     */
    protected Boolean parseResult(JsonElement json) {
        return true;
    }

    @Override
    protected String getPath() {
        return "/friend/alias";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }
}
