package com.cynolio.msg.listener;

/**
 * 输入面板对外提供的文本编辑入口（@ 成员等由此插入、删除整段文字）和生命周期通知。
 */
public interface InputPanelListener {

    /**
     * 在 startEdit 处插入 text。
     */
    void insertText(String text, int startEdit, int endEdit);

    /**
     * 删除从 startDelete 开始的 length 个字符。
     */
    void deleteText(int startDelete, int length);

    void onDestroy();

    void onResume();
}
