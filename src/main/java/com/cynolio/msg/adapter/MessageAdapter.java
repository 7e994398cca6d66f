/*
 * Displays the Message2 list through BaseRecyclerAdapter. Holders are built by the
 * MessageItemCallback installed with setItemCallback.
 */
package com.cynolio.msg.adapter;

import com.cynolio.common.adpter.BaseRecyclerAdapter;
import com.cynolio.common.adpter.OnItemClickListener;
import com.cynolio.service.entity.Message2;

import java.util.List;

/**
 * 消息列表的 adapter。列表由 MessageListPanel 持有并排序，这里只负责显示。
 */
public class MessageAdapter extends BaseRecyclerAdapter<Message2> {

    public MessageAdapter(List<Message2> messages, OnItemClickListener listener) {
        super(messages, listener);
    }

    public void setItemCallback(MessageItemCallback callback) {
        setFactory(callback);
    }

    /**
     * A full refresh that rebinds every row; AudioPlayer calls it when playback ends so rows
     * return to their idle look.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }
}
