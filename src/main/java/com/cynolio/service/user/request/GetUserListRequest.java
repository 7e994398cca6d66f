/*
 * Requests user records for a list of ids on the /user/getList path and turns the response's
 * userInfoList array into UserInfo objects. The parsed list is delivered through the result
 * LiveData handed to BaseRequest.
 */
package com.cynolio.service.user.request;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.entity.UserInfo;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.response.Result;
import com.cynolio.service.util.JsonUtils;

import java.util.List;

public class GetUserListRequest extends BaseRequest<List<UserInfo>> {

    private List<Long> uids;

    public GetUserListRequest(MutableLiveData<Result<List<UserInfo>>> result, List<Long> uids) {
        super(result);
        this.uids = uids;
    }

    @Override
    protected String getPath() {
        return "/user/getList";
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }

    @Override
    protected String buildRequestBody() {
        JsonObject body = newJsonObject();
        // Example: uids 7 and 9 put a uids array holding those two ids into the body that
        // newJsonObject starts.
        body.add("uids", JsonUtils.toJsonArray(uids));
        return body.toString();
    }

    @Override
    protected List<UserInfo> parseResponse(JsonElement dataJson) {
        return parseUserList(dataJson);
    }

    /**
     * Returns null, not an empty list, when data is not an object or when userInfoList is absent
     * or not an array.
     */
    protected List<UserInfo> parseUserList(JsonElement dataJson) {
        if (dataJson.isJsonObject()) {
            JsonObject dataJsonObj = dataJson.getAsJsonObject();

            JsonElement userInfoListJson = dataJsonObj.get("userInfoList");
            if (userInfoListJson != null && userInfoListJson.isJsonArray()) {
                List<UserInfo> data = JsonUtils.fromJsonArray(userInfoListJson.getAsJsonArray(), UserInfo.listType);
                return data;
            }
        }
        return null;
    }

}
