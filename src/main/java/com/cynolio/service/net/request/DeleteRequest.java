/*
 * DELETE variant of ApiRequest: after the base execute step it sends getOverrideMap as a form body
 * with getHeaders and reports through getCallback.
 */
package com.cynolio.service.net.request;

import androidx.lifecycle.MutableLiveData;

import com.cynolio.service.http.HttpHelper;

public abstract class DeleteRequest<T> extends ApiRequest<T> {
    public DeleteRequest(MutableLiveData owner) {
        super(owner);
    }

    @Override
    public void execute(HttpHelper helper) {
        super.execute(helper);
        helper.deleteForm(getUrl(), getOverrideMap(), getHeaders(), getCallback());
    }
}
