/*
 * Exposes a MessageCallback that receives messages for the implementer.
 */
package com.cynolio.common.handler;

public interface HandlerProvider {
    MessageCallback getCallback();
}
