/*
 * Voice message attachment built on AttachmentContent that adds one duration value, read from the
 * duration key in parseJson and written back under the same key in writeJson.
 */
package com.cynolio.service.entity.attach;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 语音消息，duration 以毫秒计
 */
public class AudioAttachment extends AttachmentContent {
    private long duration;

    public AudioAttachment(String content) {
        super(content);
    }

    public AudioAttachment() {
        super();
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    protected void parseJson(JsonObject json) {
        JsonElement ele = json.get("duration");
        // A missing duration key reads as 0.
        duration = ele != null ? ele.getAsLong() : 0;
    }

    @Override
    protected void writeJson(JsonObject json) {
        json.addProperty("duration", duration);
    }
}
