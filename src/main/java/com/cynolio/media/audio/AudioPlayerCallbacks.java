/*
 * Callbacks that AudioPlayer sends to the one listener it holds, always with the PlayingAudio they
 * concern.
 */
package com.cynolio.media.audio;

/**
 * AudioPlayer 的回调。
 */
public interface AudioPlayerCallbacks {

    interface Listener {

        void onStart(PlayingAudio audio);

        /**
         * currentMS 为当前播放位置，毫秒。
         */
        void onProgress(PlayingAudio audio, long currentMS);

        /**
         * 播完、被停止或出错时都会回调。
         */
        void onComplete(PlayingAudio audio);
    }
}
