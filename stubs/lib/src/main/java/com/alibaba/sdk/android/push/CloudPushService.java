// Stand-in for the push SDK's service (the SDK is served by no registry): no push channel is opened.
// The device id is made at random once per install and kept in the app's preferences; register
// answers at once through its callback with that id.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class CloudPushService {
    private final String deviceId;

    public CloudPushService(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", id).apply();
        }
        deviceId = id;
    }

    public void register(Context context, CommonCallback callback) {
        if (callback != null) {
            callback.onSuccess(deviceId);
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    /** Clears the notifications that push has shown: this stand-in shows none. */
    public void clearNotifications() {
    }
}
