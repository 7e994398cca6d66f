/*
 * Holds a video attachment's duration and pixel size, read from and written to the JSON object
 * that AttachmentContent supplies. parseJson and writeJson use the same three keys, so written
 * values read back unchanged.
 */
package com.cynolio.service.entity.attach;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 视频消息
 */
public class VideoMessage extends AttachmentContent {
    private long duration;
    private int width;
    private int height;

    public VideoMessage(String content) {
        super(content);
    }

    public VideoMessage() {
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

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    protected void parseJson(JsonObject json) {
        // Absent keys give 0. An exception from a malformed value is swallowed, so that field and
        // the ones after it keep their previous values.
        try {
            JsonElement ele = json.get("duration");
            duration = ele != null ? ele.getAsLong() : 0;

            ele = json.get("width");
            width = ele != null ? ele.getAsInt() : 0;

            ele = json.get("height");
            height = ele != null ? ele.getAsInt() : 0;
        } catch (Exception e) {

        }

    }

    @Override
    protected void writeJson(JsonObject jsonObject) {
        // A null target is skipped. Otherwise all three keys are always written, zeros included.
        if(jsonObject == null) {
            return;
        }
        jsonObject.addProperty("duration", duration);
        jsonObject.addProperty("width", width);
        jsonObject.addProperty("height", height);

    }
}
