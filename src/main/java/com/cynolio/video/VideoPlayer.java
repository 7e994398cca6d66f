/*
 * Tracks one video's playback state, display mode and surface availability, and turns combinations
 * of them into PlayerCallback commands. State changes made through setState notify every
 * StateListener. Mode and surface changes run dispatchCallbacks, which reads all three values and
 * sends one of onPlay, onPause, onStop or onSeek, or onPause then onPlay, or nothing. A
 * GLVideoView reports surface events through the SurfaceListener methods, but only after
 * attachView registers this player on it. Playback state changes never dispatch callbacks on their
 * own; play and pause reach them only through the mode switch they trigger.
 */
package com.cynolio.video;

import android.net.Uri;
import android.view.Surface;

import java.util.LinkedList;
import java.util.List;

public class VideoPlayer implements GLVideoView.SurfaceListener {
    private static final int MODE_FULLSCREEN = 1; // 全屏模式
    private static final int MODE_FLOATING = 2; // 悬浮模式
    private static final int MODE_NORMAL = 3; // 普通模式
    private static final int SURFACE_UNAVAILABLE = 1;
    private static final int SURFACE_AVAILABLE = 2;
    private static final int STATE_IDLE = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_PREPARED = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;
    private static final int STATE_STARTED = 6;
    private final Uri uri;
    // 时长优先读  duration, 没有的话用streamDuration
    private long duration;
    private int streamDuration;
    /**
     * Sent with onSeek; this class only stores it and never advances it itself.
     */
    private int position;
    /**
     * These three start values are the ones restoreDefaults puts back for mode and state.
     */
    private int displayMode = MODE_NORMAL;
    private int surfaceState = SURFACE_UNAVAILABLE;
    private int state = STATE_IDLE;
    private PlayerCallback callback;
    /**
     * Listeners are told about both playback state changes and video size changes.
     */
    private List<StateListener> stateListeners = new LinkedList<>();
    private GLVideoView view;
    /**
     * -1 means no size has been reported yet, so the first real size always notifies listeners.
     */
    private int videoWidth = -1;
    private int videoHeight = -1;

    public VideoPlayer(Uri uri, long duration) {
        this.uri = uri;
        this.duration = duration;
    }

    /**
     * Swaps the view without registering on it, so attachView must be called afterwards. The old
     * view's callback is cleared so it stops sending surface events here. Passing the current view
     * does nothing, and passing null just detaches.
     */
    public void setView(GLVideoView view) {
        if (view == this.view) return;
        if (this.view != null) {
            this.view.setCallback(null);
            this.view = null;
        }
        this.view = view;
    }

    public void attachView() {
        if (view != null) {
            view.setCallback(this);
        }
    }

    public boolean isSurfaceReady() {
        return SURFACE_AVAILABLE == surfaceState;
    }

    public boolean isPreparing() {
        return state == STATE_PREPARING;
    }

    public boolean isPrepared() {
        return state == STATE_PREPARED;
    }

    public boolean isIdle() {
        return state == STATE_IDLE;
    }

    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    public boolean isCompleted() {
        return state == STATE_COMPLETED;
    }

    public boolean isStarted() {
        return state == STATE_STARTED;
    }

    /**
     * Returns whether the state actually changed, and notifies listeners only then. play and pause
     * use this result, so a second play call does not switch the display mode again.
     */
    private boolean setState(int state) {
        if (this.state != state) {
            this.state = state;
            notifyStateListeners();
            return true;
        }
        return false;
    }

    public void reset() {
        setState(STATE_IDLE);
    }

    public void prepare() {
        setState(STATE_PREPARING);
    }

    public void complete() {
        setState(STATE_COMPLETED);
    }

    public void play() {
        if (setState(STATE_STARTED)) {
            enterFullscreen();
        }
    }

    public void pause() {
        if (setState(STATE_PAUSED)) {
            enterNormalMode();
        }
    }

    public void markPrepared() {
        setState(STATE_PREPARED);
    }

    /**
     * Unlike enterFullscreen, this dispatches even when the mode is already floating, so a
     * repeated call sends the current command again.
     */
    public void enterFloatingMode() {
        if (displayMode != MODE_FLOATING) {
            displayMode = MODE_FLOATING;
        }
        updateAfterModeChange();
    }

    public void enterFullscreen() {
        if (displayMode != MODE_FULLSCREEN) {
            displayMode = MODE_FULLSCREEN;
            updateAfterModeChange();
        }
    }

    /**
     * Dispatches even when the mode is already normal, so each pause that changes state reaches
     * the callback.
     */
    public void enterNormalMode() {
        if (displayMode != MODE_NORMAL) {
            displayMode = MODE_NORMAL;
        }
        updateAfterModeChange();
    }

    /**
     * Only the change from unavailable dispatches, so a repeated surface-available event sends
     * nothing more.
     */
    public void markSurfaceReady() {
        if (surfaceState == SURFACE_UNAVAILABLE) {
            surfaceState = SURFACE_AVAILABLE;
            updateAfterSurfaceChange();
        }
    }

    public void markSurfaceLost() {
        if (surfaceState == SURFACE_AVAILABLE) {
            surfaceState = SURFACE_UNAVAILABLE;
            updateAfterSurfaceChange();
        }
    }

    private void updateAfterSurfaceChange() {
        dispatchCallbacks();
    }

    private void updateAfterModeChange() {
        // Trigger callback when state changed in different display mode
        dispatchCallbacks();
    }

    private void dispatchCallbacks() {
        // Paused or completed: play when shown inline or when there is no surface. Example:
        // PAUSED, MODE_FLOATING and a live surface skip this branch and end at the onSeek branch
        // below.
        if (state == STATE_PAUSED || state == STATE_COMPLETED) {
            if (displayMode == MODE_NORMAL || surfaceState == SURFACE_UNAVAILABLE) {
                if (callback != null) callback.onPlay();
                return;
            }
        }

        if (state == STATE_PREPARED && displayMode == MODE_NORMAL) {
            if (callback != null) callback.onPlay();
            return;
        }

        // Preparing: fullscreen or no surface only pauses, and normal mode pauses then plays.
        // Floating with a surface falls through, and since the later branches exclude
        // STATE_PREPARING, nothing is sent.
        if (state == STATE_PREPARING) {
            if (displayMode == MODE_FULLSCREEN
                    || surfaceState == SURFACE_UNAVAILABLE) {
                if (callback != null) callback.onPause();
                return;
            } else if (displayMode == MODE_NORMAL) {
                if (callback != null) {
                    callback.onPause();
                    callback.onPlay();
                }
                return;
            }
        }

        // Floating with a live surface while prepared or started stops this player.
        if ((state == STATE_PREPARED || state == STATE_STARTED)
                && displayMode == MODE_FLOATING
                && surfaceState == SURFACE_AVAILABLE) {
            if (callback != null) callback.onStop();
            return;
        }

        // Idle or paused, floating with a live surface, seeks to the stored position. COMPLETED in
        // the same situation matches no branch and sends nothing.
        if ((state == STATE_PAUSED || state == STATE_IDLE)
                && displayMode == MODE_FLOATING
                && surfaceState == SURFACE_AVAILABLE) {
            if (callback != null) callback.onSeek(position);
            return;
        }
    }

    /**
     * Runs synchronously on the caller's thread, in the order the listeners were added.
     */
    public void notifyStateListeners() {
        for (StateListener l : stateListeners) {
            l.onStateChanged(this);
        }
    }

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    public void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    public void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public void clearStateListeners() {
        stateListeners.clear();
    }

    @Override
    public void onSurfaceAvailable(Surface surface) {
        if (callback != null) {
            callback.onSurfaceReady(this, surface);
        }
        markSurfaceReady();
    }

    @Override
    public void onSurfaceDestroyed() {
        if (callback != null) {
            callback.onReleased(this);
        }
        markSurfaceLost();
        enterFullscreen();
    }

    public Uri getUri() {
        return uri;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setStreamDuration(int streamDuration) {
        this.streamDuration = streamDuration;
    }

    public int getPosition() {
        return position;
    }

    /**
     * A nonzero constructor duration wins. Example: constructed with 0 and then
     * setStreamDuration(90000), this returns 90000.
     */
    public long getDuration() {
        if (duration != 0) {
            return duration;
        }
        return streamDuration;
    }

    /**
     * Writes the fields directly, bypassing setState, so no listener or callback fires. Surface
     * state, position and video size are kept.
     */
    public void restoreDefaults() {
        displayMode = MODE_NORMAL;
        state = STATE_IDLE;
    }

    public void setVideoSize(int width, int height) {
        // Notifies only when either dimension differs from the stored one.
        if (width != this.videoWidth || height != this.videoHeight) {
            this.videoWidth = width;
            this.videoHeight = height;
            notifyStateListeners();
        }
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public interface PlayerCallback {
        void onReleased(VideoPlayer player);
        void onSurfaceReady(VideoPlayer displayer, Surface surface);
        void onPlay();
        void onSeek(int position);
        void onPause();
        void onStop();
    }

    public interface StateListener {
        void onStateChanged(VideoPlayer player);
    }
}
