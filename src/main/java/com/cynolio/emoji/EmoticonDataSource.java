/*
 * Receives what the emoticon panel picks: emoticons to insert and sticker selections to log.
 */
package com.cynolio.emoji;

/**
 * 表情面板的接收方：选中的表情交给它
 */
public interface EmoticonDataSource {

    /**
     * 插入一个表情；"/DEL" 表示删除键
     */
    void insertEmoticon(String emoticon);

    void logStickerSelection(String name, String description);
}
