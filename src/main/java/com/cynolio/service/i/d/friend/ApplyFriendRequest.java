/*
 * Sends a friend application with a message to a user id and yields the time the server reports.
 * The body follows AddFriendRequest, except that msg is included and there is no withApply.
 * parseTime extracts the time member for the Result<Long> LiveData taken by the constructor.
 */
package com.cynolio.service.i.d.friend;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.entity.FriendSource;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.response.Result;

public class ApplyFriendRequest extends BaseRequest {
    private long friendId;
    private String message;
    private String alias;
    private FriendSource source;

    public ApplyFriendRequest(MutableLiveData<Result<Long>> liveData, long friendId, String message, String alias, FriendSource source) {
        super(liveData);
        this.friendId = friendId;
        this.message = message;
        this.alias = alias;
        this.source = source;
    }

    @Override
    protected String buildRequestBody() {
        JsonObject body = newJsonObject();
        body.addProperty("fid", this.friendId);
        // Unlike alias and source, msg is added unconditionally, even when message is null or
        // empty.
        body.addProperty("msg", this.message);
        if (!TextUtils.isEmpty(this.alias))
            body.addProperty("alias", this.alias);
        if (null != this.source)
            body.addProperty("source", this.source.name());
        return body.toString();
    }

    @Override
    protected Object parseResponse(JsonElement json) {
        return parseTime(json);
    }

    /**
     * Returns the time member as a Long, or null when it is missing or the reply is not an object.
     */
    protected Long parseTime(JsonElement json) {
        if (json.isJsonObject()) {
            JsonObject data = json.getAsJsonObject();
            JsonElement time = data.get("time");
            return time != null ? time.getAsLong() : null;
        }
        return null;
    }

    @Override
    protected String getPath() {
        return "/friend/apply";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }
}
