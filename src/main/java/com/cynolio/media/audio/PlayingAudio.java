/*
 * Captures the message uuid, local file path and duration from a voice message's audio attachment
 * when it is built. AudioPlayer compares the uuid to tell whether a tapped message is the one
 * playing.
 */
package com.cynolio.media.audio;

import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.attach.AudioAttachment;

/**
 * 正在播放的语音消息：消息 uuid、本地文件和时长（毫秒）。
 */
public class PlayingAudio {

    private final String messageUuid;
    private final String path;
    private final long duration;

    /**
     * The message's attachment must be an AudioAttachment; the three values are read once here and
     * stay fixed.
     */
    PlayingAudio(Message2 message) {
        AudioAttachment audio = message.getAttachment();
        this.messageUuid = message.getUuid();
        this.path = audio.getPath();
        this.duration = audio.getDuration();
    }

    public String getMessageUuid() {
        return messageUuid;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }
}
