/*
 * Drives the shared AudioPlayer singleton with Robolectric's shadow MediaPlayer and a main looper
 * whose clock only moves when idle() is called. Each voice message registers a fake clip length
 * for its path. Playback starts through playDelayed, and the test advances the clock to let the
 * delay and the clip run out. The listener logs starts and completions by message uuid. Because
 * every test uses the same player instance, the @After step stops it and turns earphone mode off,
 * so no test inherits playback or the voice-call stream.
 */
package com.cynolio.media;

import android.app.Application;
import android.media.AudioManager;

import androidx.recyclerview.widget.RecyclerView;

import com.cynolio.media.audio.AudioPlayer;
import com.cynolio.media.audio.AudioPlayerCallbacks;
import com.cynolio.media.audio.PlayingAudio;
import com.cynolio.msg.adapter.MessageAdapter;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.attach.AudioAttachment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * M15: a tapped voice bubble plays through the shared AudioPlayer, and the holders hear how it goes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoiceMessagePlayerTest {

    /**
     * The events are kept in the order they arrive; progress ticks are not logged, so the expected
     * lists do not depend on how often they fire.
     */
    private final List<String> events = new ArrayList<>();
    private final AudioPlayer player = AudioPlayer.getInstance();

    private final AudioPlayerCallbacks.Listener listener = new AudioPlayerCallbacks.Listener() {
        @Override
        public void onStart(PlayingAudio audio) {
            events.add("start " + audio.getMessageUuid());
        }

        @Override
        public void onProgress(PlayingAudio audio, long currentMS) {
        }

        @Override
        public void onComplete(PlayingAudio audio) {
            events.add("complete " + audio.getMessageUuid());
        }
    };

    @After
    public void stopPlaying() {
        player.stop();
        player.setEarphoneMode(false);
    }

    /**
     * The path only has to be known to the shadow MediaPlayer, not present on disk, so the media
     * info is registered before the message points at it.
     */
    private static Message2 voice(String uuid, long duration) {
        String path = "/sdcard/audio/" + uuid + ".aac";
        // The first value is the clip length in milliseconds, narrowed to int; the 0 means no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) duration, 0));
        Message2 message = new Message2();
        message.setUuid(uuid);
        AudioAttachment audio = new AudioAttachment();
        audio.setPath(path);
        audio.setDuration(duration);
        message.setAttachment(audio);
        return message;
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due by then.
     */
    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void tappedVoicePlaysAfterTheDelayUntilItEnds() {
        List<ShadowMediaPlayer> created = new ArrayList<>();
        // The created shadows are collected so the audio stream the player chose can be checked
        // afterwards.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> created.add(shadow));
        player.setEarphoneMode(true);
        // The current audio is set at once, but nothing starts until 500 ms have passed: after 400
        // ms there are no events, and the next 100 ms brings "start a".
        player.playDelayed(500, voice("a", 3000), listener);
        assertEquals("a", player.getCurrentAudio().getMessageUuid());
        idle(400);
        assertEquals(List.of(), events);

        idle(100);
        assertEquals(List.of("start a"), events);
        // Earphone mode, set before playing, routes the clip to STREAM_VOICE_CALL.
        assertEquals(AudioManager.STREAM_VOICE_CALL, created.get(0).getTheAudioStreamType());
        // 500 + 3000 ms covers the whole 3000 ms clip, so it completes and the current audio is
        // cleared to null.
        idle(3000);
        assertEquals(List.of("start a", "complete a"), events);
        assertNull(player.getCurrentAudio());
    }

    @Test
    public void tappingAgainStopsAndAnotherBubbleTakesOver() {
        Message2 a = voice("a", 3000);
        player.playDelayed(0, a, listener);
        idle(100);
        // Playing the same message while it plays stops it; the expected log shows this stop
        // reported as "complete a".
        player.playDelayed(0, a, listener);
        assertNull(player.getCurrentAudio());

        player.playDelayed(0, a, listener);
        idle(100);
        // A different message while a plays ends a (another "complete a") before b starts.
        player.playDelayed(0, voice("b", 3000), listener);
        idle(100);
        assertEquals(List.of("start a", "complete a", "start a", "complete a", "start b"), events);
    }

    @Test
    public void stoppingRefreshesTheListThePlayingBubbleIsIn() {
        Message2 a = voice("a", 3000);
        List<Message2> messages = new ArrayList<>(List.of(a));
        MessageAdapter adapter = new MessageAdapter(messages, null);
        int[] refreshed = new int[1];
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshed[0]++;
            }
        });
        player.playDelayed(0, a, listener);
        // This call ties the playing message to the adapter; stopping must notify the adapter's
        // observers exactly once.
        player.play(true, adapter, a);
        idle(100);
        player.stop();

        assertEquals(List.of("start a", "complete a"), events);
        assertEquals(1, refreshed[0]);
    }
}
