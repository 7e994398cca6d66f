/*
 * Submits free-text user feedback as a POST and reports true once a reply body is parsed.
 */
package com.cynolio.service.trade.request;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.cynolio.service.response.Result;
import com.cynolio.service.net.request.PostRequest;

import java.util.Map;

public class FeedbackRequest extends PostRequest<Boolean> {

    private String content;

    public FeedbackRequest(MutableLiveData<Result<Boolean>> liveData, String content) {
        super(liveData);
        this.content = content;
    }

    @Override
    protected Boolean parseBody(JsonElement data) {
        return parseResult(data);
    }

    /**
     * Starts from the entries that createParams() in the base class supplies and adds the content
     * on top of them.
     */
    @Override
    protected Map getOverrideMap() {
        Map params = createParams();
        params.put("content", content);
        return params;
    }

    /**
     * Ignores the payload; any reply that gets parsed yields true.
     */
    protected Boolean parseResult(JsonElement object) {
        return true;
    }

    @Override
    protected String getPath() {
        return "/api/feedback";
    }
}
