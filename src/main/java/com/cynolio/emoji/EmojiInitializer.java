/*
 * Calls EmojiManager.getEmojiCount at startup so the emoji list is loaded before the panel first
 * opens.
 */
package com.cynolio.emoji;

import android.content.Context;

/**
 * 启动时读入 emoji 列表，表情面板第一次打开时不再等待
 */
public class EmojiInitializer {

    public static void init(Context context) {
        EmojiManager.getEmojiCount();
    }
}
