/*
 * Plain holder: four setters fill fields that toParams turns into a string map with fixed keys,
 * and unset numbers are sent as "0".
 */
package com.cynolio.service.net.request;

import java.util.HashMap;
import java.util.Map;

/**
 * The client's version and device, sent with an update check.
 */
public class ProfileQuery {
    private int sdkVersion;
    private int versionCode;
    private String deviceInfo;
    private int channel;

    public void setSdkVersion(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public Map<String, String> toParams() {
        Map<String, String> params = new HashMap<>();
        params.put("sdkVersion", String.valueOf(sdkVersion));
        params.put("versionCode", String.valueOf(versionCode));
        // deviceInfo is put in unchanged, so an unset value leaves a null value under that key.
        params.put("deviceInfo", deviceInfo);
        params.put("channel", String.valueOf(channel));
        return params;
    }
}
