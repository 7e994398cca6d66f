/*
 * Callbacks through which VoicePlayer reports its start, progress and each kind of ending to a
 * listener.
 */
package com.cynolio.media.player;

/**
 * VoicePlayer 的回调，均在主线程执行。
 */
public interface VoicePlayerListener {

    void onPlayStart();

    /**
     * 当前播放位置，毫秒。
     */
    void onProgress(long progress);

    void onPlayComplete(String path);

    /**
     * 被 stop 打断。
     */
    void onPlayStop();

    void onPlayError(String message);
}
