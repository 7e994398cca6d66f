/*
 * Queries for the latest app version with a GET request that adds no extra parameters. The reply
 * is treated as having no status envelope: parseCode always reports success, and extractData hands
 * the whole top-level object to parseUpdate, which decodes it as AppVersion.
 */
package com.cynolio.service.trade.request;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.model.AppVersion;
import com.cynolio.service.response.Result;
import com.cynolio.service.response.ErrorCode;
import com.cynolio.service.net.request.GetRequest;
import com.cynolio.service.net.request.ProfileQuery;
import com.cynolio.service.update.core.BaseUpdate;
import com.cynolio.service.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public class AppUpdateRequest extends GetRequest<BaseUpdate> {

    /**
     * Kept for the lifetime of the request; none of the methods here read it.
     */
    private final ProfileQuery dataSource;

    public AppUpdateRequest(MutableLiveData<Result<BaseUpdate>> liveData, ProfileQuery dataSource) {
        super(liveData);
        this.dataSource = dataSource;
    }

    @Override
    protected BaseUpdate parseBody(JsonElement data) {
        return parseUpdate(data);
    }

    @Override
    protected Map getOverrideMap() {
        HashMap<String, String> map = new HashMap<>();
        return map;
    }

    protected BaseUpdate parseUpdate(JsonElement data) {
        return JsonUtils.fromJsonElement(data, AppVersion.class);
    }

    /**
     * Final, so subclasses cannot bring back status-code checking; any reply that reaches this
     * point counts as success.
     */
    @Override
    protected final int parseCode(JsonObject object) {
        return ErrorCode.SUCCESS.getCode();
    }

    @Override
    protected JsonElement extractData(JsonObject object) {
        return object;
    }

    @Override
    protected String getPath() {
        return "/_update_android";
    }
}
