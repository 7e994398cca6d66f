/*
 * Shows a sent voice message as a bubble whose width grows with the clip length, with a play
 * animation and a countdown driven by the AudioPlayer from getInstance. bind sizes the bubble,
 * tags the duration view with the message uuid, and then either detaches or reattaches
 * playListener depending on whether this message is the one the player is on. A body click starts
 * delayed playback with playListener. Each listener callback first compares the uuid tag, so a
 * recycled row never animates or counts down for a different message.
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
 * 语音消息
 */

public class AudioMessageHolder extends OwnMessageHolder {

    /**
     * Delay in milliseconds passed to playDelayed when a body click starts playback.
     */
    public static final int PLAY_DELAY_MS = 500;
    // 基础宽度
    public static final int BASE_WIDTH = 66;
    // 每秒钟增加宽度
    public static final float WIDTH_SCALE = 1.45f;
    /**
     * Its width is rewritten on every bind by refreshDuration, so the bubble length always
     * reflects the bound clip.
     */
    private View contentView; // 内容包裹层：播放动画+时长TEXT
    private ImageView playingAnimView;
    private TextView durationView;
    private AudioPlayer player;

    public AudioMessageHolder(ViewGroup root, SessionViewModel callback) {
        super(root, R.layout.im_message_right_audio_item, callback);
        // Fetched once per holder and reused by bind, playAudio and isPlayingMessage; playAudio
        // still checks it for null before use.
        player = AudioPlayer.getInstance();
    }


    @Override
    public void initViews() {
        super.initViews();
        contentView = findView(R.id.message_item_content);
        playingAnimView = findView(R.id.message_item_audio_playing_animation);
        durationView = findView(R.id.message_item_audio_duration);
    }

    /**
     * 重置动画
     */
    private void stopAnimation() {
        // Acts only when the background is currently an AnimationDrawable; after stopping it swaps
        // in the resting resource, so playAudio sets the animation list back before each playback.
        if ( playingAnimView.getBackground() instanceof AnimationDrawable ) {
            ((AnimationDrawable) playingAnimView.getBackground()).stop();
            playingAnimView.setBackgroundResource(R.drawable.im_audio_animation_list_right_3);
        }
    }

    private void startAnimation() {
        // Does nothing unless the background is an AnimationDrawable, which playAudio installs
        // just before playback starts.
        if (playingAnimView.getBackground() instanceof AnimationDrawable) {
            ((AnimationDrawable) playingAnimView.getBackground()).start();
        }
    }

    private void showDuration(long ms) {
        // Converts milliseconds with DateUtils.toSeconds; a negative result blanks the text,
        // otherwise the seconds are shown followed by a double quote, e.g. 5 seconds shows as 5".
        long second = DateUtils.toSeconds(ms);
        if ( second >= 0 ) {
            durationView.setText(second + "\"");
        } else {
            durationView.setText("");
        }
    }

    /**
     * 判断该消息是否是当前 ViewHolder 所展示的消息。使用在当前正在播放时，列表发生滚动，View复用的时候
     */
    private boolean isSameMessage(String uuid) {
        // Reads the tag that bind writes, so it is only meaningful after bind has run for this
        // holder.
        String viewTag = durationView.getTag().toString();
        // A null or empty uuid never counts as a match.
        return !TextUtils.isEmpty(uuid) && uuid.equals(viewTag);
    }

    /**
     * One listener instance per holder; bind compares the player's current listener against this
     * instance to tell whether the player is still reporting to this holder.
     */
    private AudioPlayerCallbacks.Listener playListener = new AudioPlayerCallbacks.Listener() {
        @Override
        public void onProgress(PlayingAudio audio, long currentMS) {
            // 过滤：防止播放 回调 中的动画 影响到其他消息
            if (!isSameMessage(message.getUuid())) return;
            // 如果进度大于总时长，不显示倒计时
            if ( currentMS > audio.getDuration() ) return;

            // 毫秒 的 audio --> 秒
            showDuration(audio.getDuration() - currentMS);
        }

        @RequiresApi(api = 23)
        @Override
        public void onStart(PlayingAudio audio) {
            if (!isSameMessage(message.getUuid())) return;

            startAnimation();
        }

        @Override
        public void onComplete(PlayingAudio audio) {
            if (!isSameMessage(message.getUuid())) return;

            // On completion the full length is shown again and the animation returns to its
            // resting frame.
            showDuration(audio.getDuration());
            stopAnimation();
        }
    };

    @Override
    protected void bind(Message2 item) {
        super.bind(item);
        // Only AudioAttachment messages get the audio layout; any other attachment keeps just the
        // base binding.
        if ( !(item.getAttachment() instanceof AudioAttachment) ) {
            return;
        }
        AudioAttachment audio = item.getAttachment();
        // A message without a local file is handed to deleteMessage, but binding still continues
        // below.
        if (TextUtils.isEmpty(audio.getLocalPath())) {
            callback.deleteMessage(item);
        }
        // Writes the plain seconds text; the not-playing branch below replaces it with the quoted
        // form, while a playing message keeps it until onProgress updates it.
        refreshDuration(audio.getDuration());
        // The tag must be set before a listener callback can match this message in isSameMessage.
        durationView.setTag(item.getUuid());
        if ( !isPlayingMessage(player, item) ) {
            // Clears the listener only if it is this holder's own, so a recycled row stops
            // receiving callbacks without removing a listener another row has installed.
            if (player.getListener() != null && player.getListener().equals(playListener)) {
                player.setListener(null);
            }

            showDuration(audio.getDuration());
            stopAnimation();
        } else {
            // 当前是正在播放音频消息，在列表重新加载后，再次赋值 play listener。用完释放
            player.setListener(playListener);
            // Reattaching lets a message that is still playing resume its countdown and animation
            // after the list reloads and rebinds it.
            startAnimation();
        }
    }

    @Override
    public void onBodyClick(View v) {
        super.onBodyClick(v);
        // The base onBodyClick is empty, so playback is the whole click behaviour.
        playAudio();
    }

    /**
     * Shows a failure toast when the player is null or the attachment has no local path; otherwise
     * it installs the animation list first so that onStart's startAnimation has a drawable to run,
     * then calls playDelayed and play.
     */
    private void playAudio() {
        if ( player != null ) {
            AudioAttachment attach = message.getAttachment();
            if ( TextUtils.isEmpty(attach.getLocalPath()) ) {
                ToastUtils.show(context, context.getString(R.string.audio_play_fail));
            } else {
                // 播放动画
                playingAnimView.setBackgroundResource(R.drawable.im_audio_animation_list_right);
                player.playDelayed(PLAY_DELAY_MS, message, playListener);
                // adapter must be a MessageAdapter or this cast throws ClassCastException.
                player.play(true, (MessageAdapter) adapter, message);
            }
        } else {
            ToastUtils.show(context, context.getString(R.string.audio_play_fail));
        }
    }

    /**
     * 当前正在播放的语音消息
     */
    protected boolean isPlayingMessage(AudioPlayer player, Message2 message) {
        // False when nothing is loaded in the player; otherwise compares the current audio's
        // message uuid with this message's uuid.
        return player.getCurrentAudio() != null && player.getCurrentAudio().getMessageUuid().equals(message.getUuid());
    }

    /**
     * 根据音频时长刷新音频显示样式
     * @param ms
     */
    private void refreshDuration(long ms) {
        // Width is 1.45 dp per second on top of 66 dp, capped at 120 dp, then converted to pixels:
        // 10 s gives 80.5 dp, while 40 s gives 124 dp and is capped to 120 dp.
        long duration = DateUtils.toSeconds(ms);
        final int width = durationToWidth(duration, 120); // 计算内容宽度
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = width;
        contentView.setLayoutParams(layoutParams);
        // 显示语音时长
        durationView.setText(duration + "");
    }

    /**
     * 将语音时长转化为 content 的宽度，不超过 maxWidth
     * @param duration 语音时长
     * @return 返回的是 content 的宽度
     */
    private int durationToWidth(long duration, int maxWidth) {
        // WIDTH_SCALE 为倍率，duration每增加1，content的宽度增加 WIDTH_SCALE 个dp
        return DensityUtils.dpToPx(Math.min(duration * WIDTH_SCALE + BASE_WIDTH, maxWidth));
    }
}
