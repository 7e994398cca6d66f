package com.cynolio.media.audio;

import java.io.File;

/**
 * AudioRecorder 的回调，均在调用 AudioRecorder 的线程上执行。
 */
public interface AudioRecordListener {

    /**
     * 录音器已创建，即将开始。
     */
    default void onRecordReady() {
    }

    /**
     * 已开始写入 audioFile。
     */
    void onRecordPrepared(File audioFile, AudioFormat format);

    /**
     * 录音完成，audioLength 为毫秒。
     */
    void onRecordFinished(File audioFile, long audioLength, AudioFormat format);

    void onRecordError();

    /**
     * 录音被取消，文件已删除。
     */
    default void onRecordCancel() {
    }

    /**
     * 达到最长时长，录音已停下；由 AudioRecorder.handleEndRecord 决定发送还是丢弃。
     */
    void onRecordTimeLimit(int expectedTimeLimitSeconds);
}
