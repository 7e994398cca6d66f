/*
 * Adds a user as a friend by id and returns the reported time together with the new friend record.
 * Only fid is always sent; alias, source and withApply are optional and left out of the body when
 * absent. parseResponse delegates to parseTimeAndFriend, whose Pair matches the Result<Pair<Long,
 * FriendInfo>> LiveData given to the constructor.
 */
package com.cynolio.service.i.d.friend;

import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.entity.FriendInfo;
import com.cynolio.service.entity.FriendSource;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.response.Result;
import com.cynolio.service.util.JsonUtils;

public class AddFriendRequest extends BaseRequest {
    private long friendId;
    private String alias;
    private FriendSource source;
    /**
     * Boxed so that null can mean the field is not sent, as distinct from false.
     */
    private Boolean withApply;

    public AddFriendRequest(MutableLiveData<Result<Pair<Long, FriendInfo>>> liveData, long friendId, String alias, FriendSource source, Boolean withApply) {
        super(liveData);
        this.friendId = friendId;
        this.alias = alias;
        this.source = source;
        this.withApply = withApply;
    }

    @Override
    protected String buildRequestBody() {
        // alias is dropped when null or empty, source when null (otherwise it is sent by enum
        // name), and withApply when null. A call with only an id of 42 therefore sends {"fid":42}.
        JsonObject body = newJsonObject();
        body.addProperty("fid", this.friendId);
        if (!TextUtils.isEmpty(this.alias))
            body.addProperty("alias", this.alias);
        if (null != this.source)
            body.addProperty("source", this.source.name());
        if (null != this.withApply)
            body.addProperty("withApply", this.withApply);
        return body.toString();
    }

    @Override
    protected Object parseResponse(JsonElement json) {
        return parseTimeAndFriend(json);
    }

    /**
     * Each half of the Pair is filled independently. A missing time gives a null Long and a
     * missing friend gives a null FriendInfo, so callers must check both. A reply that is not an
     * object gives null instead of a Pair.
     */
    protected Pair<Long, FriendInfo> parseTimeAndFriend(JsonElement json) {
        if (json.isJsonObject()) {
            JsonObject data = json.getAsJsonObject();

            JsonElement time = data.get("time");
            Long timestamp = time != null ? time.getAsLong() : null;

            JsonElement friend = data.get("friend");
            FriendInfo newFriend = friend != null ? JsonUtils.fromJsonElement(friend, FriendInfo.class) : null;

            return new Pair<>(timestamp, newFriend);
        }
        return null;
    }

    @Override
    protected String getPath() {
        return "/friend/add";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }
}
