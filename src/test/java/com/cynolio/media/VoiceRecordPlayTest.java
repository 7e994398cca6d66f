/*
 * Exercises AudioRecorder and VoicePlayer over Robolectric's shadow media classes, with the main
 * looper's clock advanced by hand. Both listeners append to one shared events list, so each test
 * asserts the exact ordered sequence across recording and playback callbacks. The recorder tests
 * check that only a completed, uncancelled recording reports a length. The player tests check that
 * pausing freezes the clip's clock and that stopping or a missing file ends playback with its own
 * event.
 */
package com.cynolio.media;

import android.app.Application;
import android.media.AudioManager;

import org.robolectric.RuntimeEnvironment;

import com.cynolio.media.audio.AudioFormat;
import com.cynolio.media.audio.AudioRecordListener;
import com.cynolio.media.audio.AudioRecorder;
import com.cynolio.media.player.VoicePlayer;
import com.cynolio.media.player.VoicePlayerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Voice messages: recording through MediaRecorder (InputPanel, the web voice bridge) and playing a
 * file through MediaPlayer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoiceRecordPlayTest {

    private final List<String> events = new ArrayList<>();

    private final AudioRecordListener recordListener = new AudioRecordListener() {
        @Override
        public void onRecordPrepared(File audioFile, AudioFormat format) {
            // Logs whether the file name ends with the format's suffix, so "prepared true" means
            // the file got the expected extension.
            events.add("prepared " + audioFile.getName().endsWith(format.suffix));
        }

        @Override
        public void onRecordFinished(File audioFile, long audioLength, AudioFormat format) {
            // The length is logged as given; with the clock moved 2500 ms while recording, the
            // expected entry is "finished 2500".
            events.add("finished " + audioLength);
        }

        @Override
        public void onRecordError() {
            events.add("error");
        }

        @Override
        public void onRecordCancel() {
            events.add("cancel");
        }

        @Override
        public void onRecordTimeLimit(int expectedTimeLimitSeconds) {
            events.add("limit");
        }
    };

    private final VoicePlayerListener playListener = new VoicePlayerListener() {
        @Override
        public void onPlayStart() {
            events.add("start");
        }

        @Override
        public void onProgress(long progress) {
        }

        @Override
        public void onPlayComplete(String path) {
            events.add("complete " + path);
        }

        @Override
        public void onPlayStop() {
            events.add("stop");
        }

        @Override
        public void onPlayError(String message) {
            events.add("error");
        }
    };

    private AudioRecorder newRecorder() {
        // Each test builds its own recorder with the same format, limit argument and listener, so
        // the logs start empty.
        return new AudioRecorder(RuntimeEnvironment.getApplication(), AudioFormat.AAC, 60, recordListener);
    }

    @Test
    public void recordingRunsFromPreparedToFinishedWithItsLength() {
        AudioRecorder recorder = newRecorder();
        recorder.startRecord();
        assertTrue(recorder.isRecording());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        // false completes rather than cancels, which is what produces the finished event.
        recorder.completeRecord(false);

        assertFalse(recorder.isRecording());
        assertEquals(2, events.size());
        assertEquals("prepared true", events.get(0));
        assertEquals("finished 2500", events.get(1));
    }

    @Test
    public void cancelledOrReleasedRecordingDeliversNoFile() {
        AudioRecorder recorder = newRecorder();
        recorder.startRecord();
        // Cancelling logs only "cancel"; the completeRecord(false) that follows adds nothing. A
        // new startRecord logs another "prepared true", and release then ends it without a
        // finished or cancel event.
        recorder.completeRecord(true);
        recorder.completeRecord(false);
        recorder.startRecord();
        recorder.release();

        assertFalse(recorder.isRecording());
        assertEquals(List.of("prepared true", "cancel", "prepared true"), events);
    }

    @Test
    public void playerStartsPausesResumesAndCompletes() {
        String path = "/sdcard/voice.aac";
        // A 2000 ms clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        VoicePlayer player = new VoicePlayer(null, path, playListener);

        player.play(AudioManager.STREAM_MUSIC);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        // Paused at 500 ms; the next 5000 ms pass with no completion, so the clip's position does
        // not advance while paused.
        player.pause();
        assertFalse(player.isPlaying());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(List.of("start"), events);

        // Resuming does not log a second "start"; 2000 ms more exceeds the 1500 ms left, so
        // completion arrives with the path.
        player.play(AudioManager.STREAM_MUSIC);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(List.of("start", "complete " + path), events);
        assertFalse(player.isPlaying());
    }

    @Test
    public void stoppedOrUnreadableAudioEndsThePlayer() {
        String path = "/sdcard/voice.aac";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        VoicePlayer player = new VoicePlayer(null, path, playListener);
        player.play(AudioManager.STREAM_VOICE_CALL);
        // Stopping right after starting logs "start" then "stop".
        player.stop();
        // No media info is registered for this path, so playing it logs only "error", with no
        // "start" before it.
        new VoicePlayer(null, "/sdcard/missing.aac", playListener).play(AudioManager.STREAM_MUSIC);

        assertEquals(List.of("start", "stop", "error"), events);
    }
}
