/*
 * Adapts a subclass into a HandlerProvider: the single MessageCallback it hands out forwards each
 * Message to the subclass's handleMessage.
 */
package com.cynolio.common.handler;

import android.os.Message;

public abstract class BaseHandler implements HandlerProvider {
    private MessageCallback callback = new MessageCallback() {
        @Override
        public void handleMessage(Message msg) {
            BaseHandler.this.handleMessage(msg);
        }
    };

    @Override
    public MessageCallback getCallback() {
        return callback;
    }

    protected abstract void handleMessage(Message msg);
}
