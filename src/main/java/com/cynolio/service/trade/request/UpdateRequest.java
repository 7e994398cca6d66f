/*
 * Posts profile-derived parameters to the "/_update" path and deserialises the reply into a
 * BaseUpdate. getOverrideMap takes its parameters from the ProfileQuery given at construction, and
 * parseBody delegates to parseProfile.
 */
package com.cynolio.service.trade.request;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.cynolio.service.config.ServerUrls;
import com.cynolio.service.response.Result;
import com.cynolio.service.net.request.PostRequest;
import com.cynolio.service.net.request.ProfileQuery;
import com.cynolio.service.update.core.BaseUpdate;
import com.cynolio.service.util.JsonUtils;

import java.util.Map;

public class UpdateRequest extends PostRequest {

    /**
     * Must be non-null by the time getOverrideMap runs, because toParams is called on it directly.
     */
    private ProfileQuery paramSource;

    public UpdateRequest(MutableLiveData<Result<BaseUpdate>> querySignal, ProfileQuery paramSource) {
        super(querySignal);
        this.paramSource = paramSource;
    }

    @Override
    protected String getPath() {
        return "/_update";
    }

    /**
     * The host comes from ServerUrls.getTestBaseUrl() rather than from the inherited value.
     */
    @Override
    protected String getHost() {
        return ServerUrls.getTestBaseUrl();
    }

    @Override
    protected Map getOverrideMap() {
        return paramSource.toParams();
    }

    protected BaseUpdate parseProfile(JsonElement data) {
        return JsonUtils.fromJsonElement(data, BaseUpdate.class);
    }

    @Override
    protected Object parseBody(JsonElement jsonElement) {
        return parseProfile(jsonElement);
    }
}
