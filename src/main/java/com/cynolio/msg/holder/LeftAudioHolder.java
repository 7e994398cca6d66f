/*
 * Shows a received voice message as a bubble whose width grows with the clip length, with a
 * duration label, an unread dot and a playing animation. Bind tags durationView with the message
 * uuid, and the AudioPlayer singleton reports progress, start and completion to playbackListener,
 * whose callbacks first check that tag. Tapping the body marks the audio played, saves the
 * message, switches to the animated drawable and starts playback. The player holds one listener at
 * a time, so a row rebound to a message that isn't playing detaches its own listener.
 */
package com.cynolio.msg.holder;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.cynolio.R;
import com.cynolio.base.util.DateUtils;
import com.cynolio.base.util.DensityUtils;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.media.audio.AudioPlayer;
import com.cynolio.media.audio.AudioPlayerCallbacks;
import com.cynolio.media.audio.PlayingAudio;
import com.cynolio.msg.adapter.MessageAdapter;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.attach.AudioAttachment;
import com.cynolio.service.viewmodel.SessionViewModel;

/**
 * 左边语音
 */
public class LeftAudioHolder extends BaseMessageHolder {

    /**
     * Passed as the first argument to AudioPlayer.playDelayed each time the bubble is tapped.
     */
    public static final int PLAY_DELAY_MS = 500;

    public static final int WIDTH_OFFSET_DP = 66;

    public static final float WIDTH_SCALE = 1.45f;

    private AudioPlayer audioPlayer;
    private View contentView;
    private ImageView audioAnimationView;
    private TextView durationView;
    private ImageView unreadIndicator;

    public LeftAudioHolder(ViewGroup parent, SessionViewModel callback) {
        super(parent, R.layout.im_message_left_audio_item, callback);
        this.audioPlayer = AudioPlayer.getInstance();
    }

    @Override
    public void initViews() {
        super.initViews();
        contentView = findView(R.id.message_item_content);
        audioAnimationView = findView(R.id.message_item_audio_playing_animation);
        durationView = findView(R.id.message_item_audio_duration);
        unreadIndicator = findView(R.id.message_item_audio_unread_indicator);
    }

    private void stopAudioAnimation() {
        // Only an AnimationDrawable background can be stopped. After stopping, the background is
        // swapped to im_audio_animation_list_left_3.
        if (audioAnimationView.getBackground() instanceof AnimationDrawable) {
            ((AnimationDrawable) audioAnimationView.getBackground()).stop();
            audioAnimationView.setBackgroundResource(R.drawable.im_audio_animation_list_left_3);
        }
    }

    private void startAudioAnimation() {
        // Does nothing unless the current background is an AnimationDrawable, which playAudio sets
        // before playback starts.
        if (audioAnimationView.getBackground() instanceof AnimationDrawable) {
            ((AnimationDrawable) audioAnimationView.getBackground()).start();
        }
    }

    private void showDuration(long duration) {
        // A negative result from toSeconds clears the label. Otherwise the label shows seconds
        // with a trailing quote, for example 12".
        long seconds = DateUtils.toSeconds(duration);
        if (seconds >= 0) {
            durationView.setText(seconds + "\"");
        } else {
            durationView.setText("");
        }
    }

    private boolean isCurrentAudio(String uuid){
        // The tag is the uuid written by bind. The method is true only for a non-empty uuid equal
        // to that tag.
        final String tag = durationView.getTag().toString();
        return !TextUtils.isEmpty(uuid) && uuid.equals(tag);
    }

    @Override
    protected void bind(Message2 message) {
        super.bind(message);
        // For a non-audio attachment, binding stops after the base bind and the audio views keep
        // their previous state.
        if (!(message.getAttachment() instanceof AudioAttachment)) return;
        // status 4 marks the audio as played
        if (this.message.getMsgStatus() != 4) {
            this.unreadIndicator.setVisibility(View.VISIBLE);
        } else {
            this.unreadIndicator.setVisibility(View.GONE);
        }
        AudioAttachment audio = (AudioAttachment) message.getAttachment();
        // Binding continues after the delete request, so the row is still filled for this message.
        if(TextUtils.isEmpty(audio.getPath())){
            // 本地音频文件路径为空
            callback.deleteMessage(message);
        }

        // setBubbleWidth writes the bare seconds. On the not-playing branch below, showDuration
        // then overwrites them with the quoted form.
        setBubbleWidth(audio.getDuration());
        this.durationView.setTag(message.getUuid());

        // The listener is cleared only if it is this holder's own, so a listener registered by
        // another row stays in place.
        if(!isPlayingMessage(audioPlayer, this.message)) {
            if(audioPlayer.getListener() != null && audioPlayer.getListener().equals(playbackListener)){
                audioPlayer.setListener(null);
            }
            showDuration(audio.getDuration());
            stopAudioAnimation();
        } else {
            audioPlayer.setListener(playbackListener);
            startAudioAnimation();
        }
    }

    @Override
    public void onBodyClick(View view) {
        super.onBodyClick(view);
        playAudio();
    }

    private void playAudio() {
        if (this.audioPlayer != null) {
            AudioAttachment audio = (AudioAttachment) message.getAttachment();
            if(TextUtils.isEmpty(audio.getPath())){
                // 本地音频文件路径为空
                ToastUtils.show(context, context.getString(com.cynolio.R.string.audio_play_fail));
                return;
            }
            // The first play hides the dot at once and saves status 4, so later binds keep the dot
            // hidden.
            if(this.message.getMsgStatus() != 4) {
                this.unreadIndicator.setVisibility(View.GONE);
                this.message.setMsgStatus(4);
                callback.getMessageRepo().saveMessage(message);
            }
            // The animated list goes in before playback, giving startAudioAnimation in onStart
            // something to start.
            audioAnimationView.setBackgroundResource(com.cynolio.R.drawable.im_audio_animation_list_left);
            // play
            this.audioPlayer.playDelayed(PLAY_DELAY_MS, this.message, playbackListener);
            this.audioPlayer.play(true, (MessageAdapter)adapter, this.message);
        } else {
            ToastUtils.show(context, context.getString(com.cynolio.R.string.audio_play_fail));
        }
    }

    protected boolean isPlayingMessage(AudioPlayer audioPlayer, Message2 message){
        // Matching on uuid lets a different Message2 object for the same message count as playing.
        return audioPlayer.getCurrentAudio() != null
                && audioPlayer.getCurrentAudio().getMessageUuid().equals(message.getUuid());
    }

    private void setBubbleWidth(long duration){
        long seconds = DateUtils.toSeconds(duration);
        int width = calcBubbleWidth(seconds, 120);
        ViewGroup.LayoutParams lp = this.contentView.getLayoutParams();
        lp.width = width;
        this.contentView.setLayoutParams(lp);
        this.durationView.setText(seconds+"");
    }

    /**
     * Width in dp is min(1.45 × seconds + 66, maxWidth). With the 120 passed by setBubbleWidth, 10
     * s gives 80.5 dp, and 40 s gives 124, capped to 120 dp.
     */
    private int calcBubbleWidth(long seconds, int maxWidth){
        return DensityUtils.dpToPx(Math.min(WIDTH_SCALE * seconds + WIDTH_OFFSET_DP, maxWidth));
    }

    /**
     * One listener instance per holder, so the equality check in bind identifies this row's own
     * registration.
     */
    private AudioPlayerCallbacks.Listener playbackListener = new AudioPlayerCallbacks.Listener() {
        @Override
        public void onProgress(PlayingAudio audio, long progress) {
            if(!isCurrentAudio(message.getUuid())) return;
            // Progress past the clip length is ignored so the countdown never shows a negative
            // value. With a duration of 5000 and progress of 3000, showDuration receives 2000.
            if(progress > audio.getDuration()){
                return;
            }
            showDuration(audio.getDuration() - progress);
        }

        @Override
        @RequiresApi(api = 23)
        public void onStart(PlayingAudio audio) {
            if(!isCurrentAudio(message.getUuid())) return;
            startAudioAnimation();
        }

        @Override
        public void onComplete(PlayingAudio audio) {
            if(!isCurrentAudio(message.getUuid())) return;
            // On completion the label goes back to the full clip length.
            showDuration(audio.getDuration());
            stopAudioAnimation();
        }
    };
}
