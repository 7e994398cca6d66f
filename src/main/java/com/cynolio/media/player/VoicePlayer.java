/*
 * Plays one local file through one MediaPlayer per playback. A non-null player means a playback is
 * active, and paused marks it as suspended. While playing, a main-looper Runnable reports the
 * position every 100 ms. Every path that ends playback (completion, error, failed start, stop)
 * calls release before the matching listener callback. So inside any such callback isPlaying is
 * already false, and play starts over from the beginning.
 */
package com.cynolio.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * 用 MediaPlayer 播放一个本地音频文件。pause 之后再 play 从暂停处继续；stop 或播完后再 play 从头开始。
 */
public class VoicePlayer {

    private static final int PROGRESS_INTERVAL_MS = 100;

    private final String path;
    private final VoicePlayerListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MediaPlayer player;
    private boolean paused;
    private float volume = 1f;

    /**
     * Re-posts itself only while a player exists and is not paused. pause and release also remove
     * any queued copy.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && !paused) {
                listener.onProgress(player.getCurrentPosition());
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public VoicePlayer(Context context, String path, VoicePlayerListener listener) {
        this.path = path;
        this.listener = listener;
    }

    /**
     * @param streamType AudioManager 的音频流，例如 STREAM_MUSIC（扬声器）或 STREAM_VOICE_CALL（听筒）
     */
    public void play(int streamType) {
        // With an existing player, play resumes it if paused and does nothing if already playing;
        // streamType is then ignored.
        if (player != null) {
            if (paused) {
                paused = false;
                player.start();
                handler.post(progressTask);
            }
            return;
        }
        player = new MediaPlayer();
        try {
            // The stream type must be set before prepare. prepare is synchronous and blocks the
            // calling thread until the file is ready.
            player.setAudioStreamType(streamType);
            player.setDataSource(path);
            // volume keeps the last setVolume value, so it also applies to a newly created player.
            player.setVolume(volume, volume);
            player.setOnCompletionListener(mp -> {
                release();
                listener.onPlayComplete(path);
            });
            player.setOnErrorListener((mp, what, extra) -> {
                release();
                listener.onPlayError("MediaPlayer error " + what + "/" + extra);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener for it.
                return true;
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            release();
            // String.valueOf turns an exception without a message into the text "null".
            listener.onPlayError(String.valueOf(e.getMessage()));
            return;
        }
        listener.onPlayStart();
        handler.post(progressTask);
    }

    public void pause() {
        if (player != null && !paused) {
            paused = true;
            player.pause();
            handler.removeCallbacks(progressTask);
        }
    }

    public void stop() {
        if (player != null) {
            // Without an active player nothing is reported, so calling stop after completion sends
            // no extra onPlayStop.
            release();
            listener.onPlayStop();
        }
    }

    /**
     * 0 到 1 之间，对之后的播放也有效。
     */
    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    public boolean isPlaying() {
        return player != null && !paused;
    }

    private void release() {
        handler.removeCallbacks(progressTask);
        player.release();
        player = null;
        // paused is reset so that the next play creates a new player instead of trying to resume.
        paused = false;
    }
}
