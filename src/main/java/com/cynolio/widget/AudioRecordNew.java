/*
 * Polls the recorder's amplitude on this view's message queue and turns it into a level on the
 * current drawable. start posts the first update at once, and each update re-posts itself every
 * INTERVAL_MS until stop removes the pending callback. setAudioRecorder must be called before
 * start, because the update reads the recorder directly.
 */
package com.cynolio.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.cynolio.media.audio.AudioRecorder;

public class AudioRecordNew extends AppCompatImageView {
    public static final int MAX_AMPLITUDE = 20000;
    public static final int INTERVAL_MS = 48;
    public static final int LEVEL_COUNT = 6;

    private AudioRecorder recorder;

    public AudioRecordNew(Context context) {
        super(context);
    }

    public AudioRecordNew(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioRecordNew(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void start() {
        scheduleUpdate(0);
    }

    Runnable updateLevelRunnable = new Runnable() {
        @Override
        public void run() {
            // Clamping to MAX_AMPLITUDE and dividing by 20000 / 6 = 3333 (integer division) gives
            // a level from 0 to 6 for non-negative amplitudes; for example, 10000 / 3333 = 3 and
            // 20000 / 3333 = 6.
            int amplitude = Math.min(recorder.getAmplitude(), MAX_AMPLITUDE) / (MAX_AMPLITUDE / LEVEL_COUNT);
            getDrawable().setLevel(amplitude);
            scheduleUpdate(INTERVAL_MS);
        }
    };

    private void scheduleUpdate(long delay) {
        postDelayed(updateLevelRunnable, delay);
    }


    public void setAudioRecorder(AudioRecorder recorder) {
        this.recorder = recorder;
    }

    /**
     * Only the pending update is cancelled, so the drawable keeps the last level it was given.
     */
    public void stop() {
        removeCallbacks(updateLevelRunnable);
    }
}
