/*
 * PUT variant of ApiRequest: execute hands getOverrideMap as form fields, together with getHeaders
 * and getCallback, straight to HttpHelper.putForm.
 */
package com.cynolio.service.net.request;

import androidx.lifecycle.MutableLiveData;

import com.cynolio.service.http.HttpHelper;

public abstract class PutRequest<T> extends ApiRequest<T> {
    public PutRequest(MutableLiveData owner) {
        super(owner);
    }

    @Override
    public void execute(HttpHelper helper) {
        helper.putForm(getUrl(), getOverrideMap(), getHeaders(), getCallback());
    }
}
