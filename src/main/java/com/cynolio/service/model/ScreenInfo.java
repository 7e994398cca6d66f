/*
 * Gson model with a picture, a URL and a URL type, each a string read from a snake_case JSON key
 * by its SerializedName. Keys absent from the JSON leave their field null. ShareType groups three
 * string constants kept beside the model.
 */
package com.cynolio.service.model;

import com.google.gson.annotations.SerializedName;

public class ScreenInfo {

    /**
     * Gson uses this key, not the field name, for reading and writing. The field can be renamed
     * freely, but the annotation must match the JSON.
     */
    @SerializedName("screen_picture")
    private String screenPicture;

    public String getScreenPicture() {
        return screenPicture;
    }

    public void setScreenPicture(String screenPicture) {
        this.screenPicture = screenPicture;
    }

    @SerializedName("screen_url")
    private String screenUrl;

    public String getScreenUrl() {
        return screenUrl;
    }

    public void setScreenUrl(String screenUrl) {
        this.screenUrl = screenUrl;
    }

    @SerializedName("screen_url_type")
    private String screenUrlType;

    public String getScreenUrlType() {
        return screenUrlType;
    }

    public void setScreenUrlType(String screenUrlType) {
        this.screenUrlType = screenUrlType;
    }

    /**
     * Interface used as a namespace; its fields are implicitly public static final strings.
     */
    public interface ShareType {

        String SHARE_URL = "url";
        String SHARE_THREAD = "thread";
        String SHARE_ARTICLE = "artile";
    }
}
