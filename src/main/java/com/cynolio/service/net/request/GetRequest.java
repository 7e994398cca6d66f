/*
 * GET variant of ApiRequest that sends only the URL and headers after the base execute step.
 */
package com.cynolio.service.net.request;

import androidx.lifecycle.MutableLiveData;

import com.cynolio.service.http.HttpHelper;

import java.util.Map;

public abstract class GetRequest<T> extends ApiRequest<T> {
    public GetRequest(MutableLiveData owner) {
        super(owner);
    }

    @Override
    public void execute(HttpHelper helper) {
        super.execute(helper);
        helper.get(getUrl(), getHeaders(), getCallback());
    }

    @Override
    protected Map getOverrideMap() {
        return null;
    }
}
