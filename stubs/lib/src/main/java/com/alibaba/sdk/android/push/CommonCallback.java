// Stand-in for the push SDK's callback (the SDK is served by no registry): the answer to a call made
// to the push service.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
