/*
 * Checks how StompMessage writes and parses STOMP 1.2 frames, and how MessageMatcherImpl picks
 * frames by destination. A SEND frame written by compile must parse back to the same command,
 * headers and body.
 */
package com.cynolio.service.stomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cynolio.service.response.NotifyPaths;
import com.cynolio.service.stomp.matcher.MessageMatcherImpl;
import com.cynolio.service.stomp.message.StompMessage;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

/** STOMP 1.2 frames as the client writes and reads them, and matching by destination. */
public class StompFrameTest {

    /**
     * Builds a MESSAGE frame that has only a destination header and an empty JSON body, which is
     * enough for matching.
     */
    private static StompMessage message(String destination) {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("destination", destination);
        return new StompMessage(StompMessage.MESSAGE, headers, "{}");
    }

    @Test
    public void sendFrameIsEncodedAndReadBack() {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("destination", "/auth/login");
        headers.put("tag", "a:b\nc");
        String text = new StompMessage(StompMessage.SEND, headers, "{\"uid\":1}").compile();
        // Header values are escaped as STOMP 1.2 requires, with ':' written as \c and a newline as
        // \n; the frame ends with a NUL.
        assertEquals("SEND\ndestination:/auth/login\ntag:a\\cb\\nc\n\n{\"uid\":1}\0", text);

        StompMessage back = StompMessage.from(text);
        assertEquals(StompMessage.SEND, back.getCommand());
        assertEquals("/auth/login", back.getDestination());
        assertEquals("a:b\nc", back.findHeader("tag"));
        assertEquals("{\"uid\":1}", back.getBody());
    }

    @Test
    public void connectedKeepsRawHeadersAndHeartbeatIsNoFrame() {
        // CRLF line endings are accepted, and headers of a CONNECTED frame are kept unescaped, so
        // \c stays literal.
        StompMessage connected = StompMessage.from("CONNECTED\r\nversion:1.2\r\nserver:a\\cb\r\n\r\n\0");
        assertEquals(StompMessage.CONNECTED, connected.getCommand());
        assertEquals("1.2", connected.findHeader("version"));
        assertEquals("a\\cb", connected.findHeader("server"));
        // A lone end-of-line is a heartbeat, and parsing it yields null rather than a frame.
        assertNull(StompMessage.from("\n"));
    }

    @Test
    public void matchingIsExactOnTheDestination() {
        MessageMatcherImpl matcher = new MessageMatcherImpl();
        assertTrue(matcher.matches("/notify/sync/team", message("/notify/sync/team")));
        // There is no prefix matching: a longer destination under the same path does not match.
        assertFalse(matcher.matches("/notify/sync/team", message("/notify/sync/team/member")));
        // The collection form matches when the destination equals one of the entries in msgPaths.
        assertTrue(matcher.matches(NotifyPaths.msgPaths, message("/notify/msg/secret/c2c")));
        assertFalse(matcher.matches(NotifyPaths.msgPaths, message("/notify/msg/mark")));
    }
}
