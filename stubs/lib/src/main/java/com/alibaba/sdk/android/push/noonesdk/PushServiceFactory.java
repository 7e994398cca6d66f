// Stand-in for the push SDK's entry point (the SDK is served by no registry): init makes the one
// CloudPushService of the process, getCloudPushService hands it out (null before init).
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public final class PushServiceFactory {
    private static CloudPushService service;

    private PushServiceFactory() {
    }

    public static synchronized void init(Context context) {
        if (service == null) {
            service = new CloudPushService(context.getApplicationContext());
        }
    }

    public static synchronized CloudPushService getCloudPushService() {
        return service;
    }
}
