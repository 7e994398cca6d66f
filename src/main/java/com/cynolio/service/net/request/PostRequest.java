/*
 * POST variant of ApiRequest whose execute chooses the body format from getMode after the base
 * execute step.
 */
package com.cynolio.service.net.request;

import androidx.lifecycle.MutableLiveData;

import com.cynolio.service.http.HttpHelper;

public abstract class PostRequest<T> extends ApiRequest<T> {

    public PostRequest(MutableLiveData owner) {
        super(owner);
    }

    @Override
    public void execute(HttpHelper helper) {
        super.execute(helper);
        // MODE_POST sends getOverrideMap as form fields and MODE_ALT sends getBody unchanged; any
        // other mode value sends nothing.
        if (getMode() == Mode.MODE_POST) {
            helper.postForm(getUrl(), getOverrideMap(), getHeaders(), getCallback());
        } else if (getMode() == Mode.MODE_ALT) {
            helper.post(getUrl(), getBody(), getHeaders(), getCallback());
        }
    }

    /**
     * Subclasses override this to return MODE_ALT when they supply their own body.
     */
    protected int getMode() {
        return Mode.MODE_POST;
    }

    public interface Mode {
        /**
         * http post mode
         */
        int MODE_POST = 0x0;

        /**
         * http post mode - alt
         */
        int MODE_ALT = 0x1;
    }
}
