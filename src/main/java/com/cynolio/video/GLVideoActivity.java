/*
 * Plays one video, given by URI, on a GLVideoView. start puts the URI in the intent;
 * onSurfaceAvailable creates and prepares a MediaPlayer for each new surface; onSurfaceDestroyed
 * saves the position and releases the player. The prepared listener seeks back to the saved
 * position and starts playback, and taps, onPause and completion show or hide the play overlay.
 */
package com.cynolio.video;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.cynolio.R;
import com.cynolio.base.util.ToastUtils;

/**
 * Plays a chat video from its file or its URL. A tap pauses and resumes; after the end a tap
 * plays it again. The position survives the surface going away, e.g. in the background.
 */
public class GLVideoActivity extends AppCompatActivity implements GLVideoView.SurfaceListener {

    private static final String EXTRA_URI = "uri";

    private MediaPlayer mediaPlayer;
    private GLVideoView videoView;
    private View loadingView;
    private View playView;
    /**
     * Milliseconds to seek to on the next prepare. It is saved when the surface goes away and
     * reset to 0 at completion.
     */
    private int position;
    /**
     * Set true by the prepared callback and set back to false for each new player; togglePlay and
     * the position save act only while it is true.
     */
    private boolean prepared;

    public static void start(Context context, String url, long duration) {
        // A null URL becomes an empty Uri, so Uri.parse is never given null.
        start(context, Uri.parse(url == null ? "" : url), duration);
    }

    public static void start(Context context, Uri uri, long duration) {
        Intent intent = new Intent(context, GLVideoActivity.class);
        intent.putExtra(EXTRA_URI, uri);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gl_video);
        videoView = findViewById(R.id.video_view);
        loadingView = findViewById(R.id.loading);
        playView = findViewById(R.id.play);
        findViewById(R.id.video_layout).setOnClickListener(v -> togglePlay());
        videoView.setCallback(this);
    }

    @Override
    public void onSurfaceAvailable(Surface surface) {
        // Read again for every surface, so a surface that returns from the background rebuilds the
        // player from the same URI.
        Uri uri = getIntent().getParcelableExtra(EXTRA_URI);
        prepared = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setSurface(surface);
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            loadingView.setVisibility(View.GONE);
            videoView.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
            // Resumes at the position saved from the previous player, or at 0 on first play.
            mp.seekTo(position);
            play();
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            // The next prepared player starts from 0; a tap after completion calls start, which
            // plays the finished player again from its beginning.
            position = 0;
            playView.setVisibility(View.VISIBLE);
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            loadingView.setVisibility(View.GONE);
            ToastUtils.show(this, "视频无法播放");
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            return true;
        });
        try {
            mediaPlayer.setDataSource(this, uri);
            mediaPlayer.prepareAsync();
            loadingView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            ToastUtils.show(this, "视频无法播放");
        }
    }

    @Override
    public void onSurfaceDestroyed() {
        if (mediaPlayer != null) {
            // The position is read only from a prepared player; otherwise the position saved
            // earlier is kept.
            if (prepared) {
                position = mediaPlayer.getCurrentPosition();
            }
            mediaPlayer.release();
            // Cleared so that togglePlay, onPause and a second call here all skip the released
            // player.
            mediaPlayer = null;
        }
    }

    private void play() {
        mediaPlayer.start();
        playView.setVisibility(View.GONE);
    }

    private void togglePlay() {
        if (mediaPlayer == null || !prepared) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playView.setVisibility(View.VISIBLE);
        } else {
            play();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Detaching first stops the view from reporting to this activity; the direct call then
        // releases any player still held.
        videoView.setCallback(null);
        onSurfaceDestroyed();
        super.onDestroy();
    }
}
