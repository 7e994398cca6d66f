/*
 * Tests whether a STOMP message was sent to one destination or to any of several.
 */
package com.cynolio.service.stomp.matcher;

import com.cynolio.service.stomp.message.StompMessage;

public interface MessageMatcher {
    boolean matches(String path, StompMessage message);

    boolean matches(String[] paths, StompMessage message);
}
