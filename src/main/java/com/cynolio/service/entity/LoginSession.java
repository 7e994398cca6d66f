/*
 * Holds the logged-in session and persists it in the private "Auth" shared preferences. save
 * converts the session to JSON with toJson, Base64-encodes it and stores it under TOKEN_KEY. load
 * reverses those steps and returns null when nothing is stored or the decoded text is empty. The
 * same preferences file also keeps a per-install device id, created the first time it is
 * requested.
 */
package com.cynolio.service.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.cynolio.base.AppContextHolder;
import com.cynolio.service.util.JsonUtils;

import java.util.UUID;

/**
 * 当前登陆的信息（只能一个）
 */
public class LoginSession {

    public static final String TOKEN_KEY = "MIX_xx__oo";

    public static final String DEVICE_ID_KEY = "DEVICE_ID__oo";

    /**
     * Status codes; NONE is -1, outside the 0 to 4 range of the others.
     */
    public interface ResultCode {

        int NONE = -1;

        int SUCCESS = 0;

        int PENDING = 1;

        int DONE = 2;

        int WAITING = 3;

        int FAILED = 4;
    }

    @SerializedName("time")
    public long time;

    @SerializedName("loginToken")
    public String loginToken;

    @SerializedName("userInfo")
    public UserInfo userInfo;

    /**
     * Not written by toJson, so save does not persist it.
     */
    public int status;

    public static LoginSession load() {
        String jsonSession = prefs().getString(TOKEN_KEY, "");
        if (TextUtils.isEmpty(jsonSession)) {
            return null;
        }
        // The NO_WRAP flag matches the one used in save. Text that is not valid Base64 makes
        // Base64.decode throw IllegalArgumentException.
        byte[] decoded = Base64.decode(jsonSession, Base64.NO_WRAP);
        jsonSession = decoded != null ? new String(decoded) : null;
        if (TextUtils.isEmpty(jsonSession)) {
            return null;
        }
        return JsonUtils.fromJsonElement(new JsonParser().parse(jsonSession), LoginSession.class);
    }

    /**
     * A null session is ignored. apply writes asynchronously, so the call returns before the data
     * reaches disk.
     */
    public static void save(LoginSession session) {
        if (session == null) return;
        SharedPreferences.Editor editor= prefs().edit();
        editor.putString(TOKEN_KEY, new String(Base64.encode(session.toJson().getBytes(), Base64.NO_WRAP)));
        editor.apply();
    }

    private static SharedPreferences prefs() {
        return AppContextHolder.getAppContext().getSharedPreferences("Auth", Context.MODE_PRIVATE);
    }

    /**
     * The first call creates a random UUID and stores it. Later calls return the stored value
     * until the preferences are cleared.
     */
    public static String getDeviceId() {
        String deviceId = prefs().getString(DEVICE_ID_KEY, "");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = prefs().edit();
            editor.putString(DEVICE_ID_KEY, deviceId);
            editor.apply();
        }
        return deviceId;
    }

    public LoginSession(int status) {
        this.status = status;
    }

    public String getUserName() {
        if (userInfo == null) {
            return null;
        }
        return userInfo.nick;
    }

    public long getUserId() {
        return userInfo != null ? userInfo.uid : 0;
    }

    public String getAccountId() {
        return userInfo != null ? userInfo.getUserId() : "";
    }

    public String toJson() {
        JsonObject jobject = new JsonObject();
        jobject.addProperty("time", time);
        jobject.addProperty("loginToken", loginToken);
        if (userInfo != null) {
            jobject.add("userInfo", userInfo.toJson());
        }
        return jobject.toString();
    }

    /**
     * Logged in means a non-empty token and a user with a non-zero uid; a token alone is not
     * enough.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(loginToken) && getUserId() != 0;
    }

}
