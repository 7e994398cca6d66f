/*
 * Callback contract that receives each android.os.Message delivered to it.
 */
package com.cynolio.common.handler;

import android.os.Message;

/**
 * Desc: Handler 消息回调
 */
public interface MessageCallback {
    void handleMessage(Message msg);
}
