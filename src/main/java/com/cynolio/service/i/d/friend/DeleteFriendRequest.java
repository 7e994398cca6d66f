/*
 * Removes a friend identified only by fid. The reply content is never inspected: parseResult turns
 * any reply that reaches it into true for the Result<Boolean> LiveData.
 */
package com.cynolio.service.i.d.friend;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.response.Result;

public class DeleteFriendRequest extends BaseRequest {
    private long friendId;

    public DeleteFriendRequest(MutableLiveData<Result<Boolean>> liveData, long friendId) {
        super(liveData);
        this.friendId = friendId;
    }

    @Override
    protected String buildRequestBody() {
        JsonObject body = newJsonObject();
        body.addProperty("fid", this.friendId);
        return body.toString();
    }

    @Override
    protected Object parseResponse(JsonElement json) {
        return parseResult(json);
    }

    /**
     * json is ignored, and no path returns false or null.
     */
    protected Boolean parseResult(JsonElement json) {
        return true;
    }

    @Override
    protected String getPath() {
        return "/friend/delete";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }
}
