/*
 * Compares destination headers exactly, and the array form returns true at the first path that
 * matches.
 */
package com.cynolio.service.stomp.matcher;

import com.cynolio.service.stomp.message.StompMessage;

/**
 * Matches a message by its exact destination: /notify/sync/team is not /notify/sync/team/member.
 */
public class MessageMatcherImpl implements MessageMatcher {

    @Override
    public boolean matches(String path, StompMessage message) {
        // A null message, a null path or a message with no destination header never matches.
        return message != null && path != null && path.equals(message.getDestination());
    }

    @Override
    public boolean matches(String[] paths, StompMessage message) {
        // An empty array gives false.
        for (String path : paths) {
            if (matches(path, message)) {
                return true;
            }
        }
        return false;
    }
}
