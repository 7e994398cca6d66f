/*
 * Exposes on/off switches for the input bar's audio, send, emoji and more features as LiveData.
 */
package com.cynolio.msg.input;

import androidx.lifecycle.LiveData;

/**
 * 输入面板各项功能的开关状态。
 */
public interface InputStates {

    LiveData<Boolean> isAudioEnabled();

    LiveData<Boolean> isSendEnabled();

    LiveData<Boolean> isEmojiEnabled();

    LiveData<Boolean> isMoreEnabled();
}
