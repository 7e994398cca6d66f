/*
 * Image message attachment that adds pixel width and height to what AttachmentContent holds. The
 * two sizes pass through the JSON object in parseJson and writeJson. Format and MIME type are
 * worked out from the extension the base class reports.
 */
package com.cynolio.service.entity.attach;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 图片消息
 */
public class ImageAttachment extends AttachmentContent {
    private int width;
    private int height;

    public ImageAttachment(String content) {
        super(content);
    }

    public ImageAttachment() {
        super();
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * 图片格式，即扩展名，如 "gif"、"png"
     */
    public String getFormat() {
        return getExtension();
    }

    public String getMimeType() {
        // A null or empty extension gives null; otherwise the extension is appended unchanged, so
        // "png" yields image/png and "PNG" yields image/PNG.
        return TextUtils.isEmpty(getExtension()) ? null : "image/" + getExtension();
    }

    @Override
    protected void parseJson(JsonObject json) {
        JsonElement ele = json.get("width");
        // A missing width or height key reads as 0.
        width = ele != null ? ele.getAsInt() : 0;
        ele = json.get("height");
        height = ele != null ? ele.getAsInt() : 0;
    }

    @Override
    protected void writeJson(JsonObject json) {
        json.addProperty("width", width);
        json.addProperty("height", height);
    }
}
