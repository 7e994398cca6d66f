/*
 * Callbacks a message list sends its owner: selection, back press, paging, scrolling, message
 * handling, input-panel expansion.
 */
package com.cynolio.msg;

import com.cynolio.service.entity.Message2;

public interface MessageListListener {
    void onMessageSelected(Message2 message);

    boolean onBackPressed();

    void onLoadMore();

    void onScrolling();

    boolean shouldHandle(Message2 message);

    /**
     * 输入面板（键盘、表情、更多）展开，列表要露出最新消息。
     */
    void onInputPanelExpand();
}
