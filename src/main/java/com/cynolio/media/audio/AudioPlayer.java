/*
 * Plays voice messages one at a time through one shared instance. playDelayed records the message
 * and schedules startCurrent on the main looper, which builds a VoicePlayer with this object as
 * its listener. VoicePlayer callbacks are forwarded to the single registered Listener. Every
 * ending (completion, stop, error, or a start cancelled before it ran) goes through finish, which
 * clears the state, reports onComplete and refreshes the linked adapter.
 */
package com.cynolio.media.audio;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.cynolio.media.player.VoicePlayer;
import com.cynolio.media.player.VoicePlayerListener;
import com.cynolio.msg.adapter.MessageAdapter;
import com.cynolio.service.entity.Message2;

/**
 * 语音消息的播放器，全局一个实例，同一时间只播一条。回调只有一个槽位，由展示正在播放消息的 holder 占用。
 */
public class AudioPlayer implements VoicePlayerListener {

    /**
     * Created lazily on the first getInstance call and then reused for every later call.
     */
    private static AudioPlayer instance;

    /**
     * Bound to the main looper, so the delayed start, and with it VoicePlayer creation, runs on
     * the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private VoicePlayer player;
    private PlayingAudio currentAudio;
    private AudioPlayerCallbacks.Listener listener;
    private boolean earphoneMode;
    /**
     * 正在播放的消息所在列表，播放结束时刷新，让各行回到静止状态。
     */
    private MessageAdapter adapter;

    /**
     * Kept as a single Runnable instance so that removeCallbacks in stop can cancel a start that
     * playDelayed has posted but that has not run yet.
     */
    private final Runnable startTask = this::startCurrent;

    public static AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /**
     * 听筒模式从下一次播放起生效。
     */
    public void setEarphoneMode(boolean earphoneMode) {
        this.earphoneMode = earphoneMode;
    }

    public AudioPlayerCallbacks.Listener getListener() {
        return listener;
    }

    public void setListener(AudioPlayerCallbacks.Listener listener) {
        this.listener = listener;
    }

    public PlayingAudio getCurrentAudio() {
        return currentAudio;
    }

    /**
     * 停掉当前播放，delayMs 毫秒后播放 message 的语音。再次点正在播放的消息只停止。
     */
    public void playDelayed(long delayMs, Message2 message, AudioPlayerCallbacks.Listener listener) {
        // Computed before stop because stop ends in finish, which nulls currentAudio. Tapping the
        // message that is playing therefore only stops it, while any other message replaces it.
        boolean same = currentAudio != null && currentAudio.getMessageUuid().equals(message.getUuid());
        stop();
        if (same) {
            return;
        }
        this.currentAudio = new PlayingAudio(message);
        this.listener = listener;
        handler.postDelayed(startTask, delayMs);
    }

    /**
     * 记下正在播放的消息所在的列表；playing 为 false 时不再关联列表。
     */
    public void play(boolean playing, MessageAdapter adapter, Message2 message) {
        // The adapter is kept only if message is the one being played. For example, a row for
        // message B bound while A plays leaves adapter null.
        this.adapter = playing && currentAudio != null
                && currentAudio.getMessageUuid().equals(message.getUuid()) ? adapter : null;
    }

    /**
     * With a live player, player.stop leads to onPlayStop and then finish. With only a pending
     * start there is no player callback, so finish is called directly. With neither, only the
     * pending task is removed.
     */
    public void stop() {
        handler.removeCallbacks(startTask);
        if (player != null) {
            player.stop();
        } else if (currentAudio != null) {
            finish();
        }
    }

    private void startCurrent() {
        player = new VoicePlayer(null, currentAudio.getPath(), this);
        player.play(earphoneMode ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
    }

    private void finish() {
        // Fields are read into locals and cleared before the callbacks run. A callback that starts
        // another message through playDelayed therefore keeps its new state.
        PlayingAudio audio = currentAudio;
        AudioPlayerCallbacks.Listener l = listener;
        MessageAdapter a = adapter;
        player = null;
        currentAudio = null;
        adapter = null;
        if (l != null) {
            l.onComplete(audio);
        }
        if (a != null) {
            a.notifyDataChanged();
        }
    }

    @Override
    public void onPlayStart() {
        if (listener != null) {
            listener.onStart(currentAudio);
        }
    }

    @Override
    public void onProgress(long progress) {
        if (listener != null) {
            listener.onProgress(currentAudio, progress);
        }
    }

    @Override
    public void onPlayComplete(String path) {
        finish();
    }

    @Override
    public void onPlayStop() {
        finish();
    }

    @Override
    public void onPlayError(String message) {
        finish();
    }
}
