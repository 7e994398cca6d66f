/*
 * Gson model holding a key, an expireAt time, a mobile and a type, each read from the JSON key of
 * the same name.
 */
package com.cynolio.service.model;

import com.google.gson.annotations.SerializedName;

public class VerifyCode {

    @SerializedName(value = "key")
    private String key;

    @SerializedName(value = "expireAt")
    private long expireAt;

    @SerializedName(value = "mobile")
    private String mobile;

    @SerializedName(value = "type")
    private String type;
}
