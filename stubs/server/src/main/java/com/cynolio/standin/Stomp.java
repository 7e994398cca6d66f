/*
 * Splits one WebSocket text into frames and writes a frame back: line ends between frames are
 * skipped, a head ends at the first LF or CRLF blank line, and a body runs for content-length
 * UTF-8 bytes or to the next NUL.
 */
package com.cynolio.standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in backend for the app's own server (it runs on this machine in place of that
 * server). One STOMP 1.2 frame: command, headers and body, read from and written to the text of a
 * WebSocket message.
 */
final class Stomp {

    final String command;
    final Map<String, String> headers = new LinkedHashMap<>();
    final String body;

    Stomp(String command, String body, String... headerPairs) {
        this.command = command;
        this.body = body == null ? "" : body;
        for (int i = 0; i + 1 < headerPairs.length; i += 2) {
            if (headerPairs[i + 1] != null) {
                headers.put(headerPairs[i], headerPairs[i + 1]);
            }
        }
    }

    String header(String name) {
        return headers.get(name);
    }

    /** Every frame in one message; bare end-of-lines between frames are heart-beats and give none. */
    static List<Stomp> parseAll(String text) {
        List<Stomp> frames = new ArrayList<>();
        int pos = 0;
        while (pos < text.length()) {
            while (pos < text.length() && (text.charAt(pos) == '\n' || text.charAt(pos) == '\r')) {
                pos++;
            }
            if (pos >= text.length()) {
                break;
            }
            int headEnd = text.indexOf("\n\n", pos);
            int crlf = text.indexOf("\r\n\r\n", pos);
            int sep = 2;
            if (crlf >= 0 && (headEnd < 0 || crlf < headEnd)) {
                headEnd = crlf;
                sep = 4;
            }
            if (headEnd < 0) {
                break;
            }
            String[] lines = text.substring(pos, headEnd).split("\r?\n");
            Stomp frame = new Stomp(lines[0].trim(), null);
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                // In STOMP 1.2 the first of a repeated header wins.
                if (colon > 0) {
                    frame.headers.putIfAbsent(unescape(lines[i].substring(0, colon)), unescape(lines[i].substring(colon + 1)));
                }
            }
            int bodyStart = headEnd + sep;
            int bodyEnd;
            String length = frame.header("content-length");
            if (length != null) {
                // content-length counts UTF-8 bytes, not chars.
                byte[] rest = text.substring(bodyStart).getBytes(StandardCharsets.UTF_8);
                int bytes = Math.min(Integer.parseInt(length.trim()), rest.length);
                bodyEnd = bodyStart + new String(rest, 0, bytes, StandardCharsets.UTF_8).length();
            } else {
                bodyEnd = text.indexOf('\0', bodyStart);
                if (bodyEnd < 0) {
                    bodyEnd = text.length();
                }
            }
            frames.add(new Stomp(frame.command, text.substring(bodyStart, bodyEnd)));
            frames.get(frames.size() - 1).headers.putAll(frame.headers);
            int nul = text.indexOf('\0', bodyEnd);
            pos = nul < 0 ? text.length() : nul + 1;
        }
        return frames;
    }

    String encode() {
        StringBuilder sb = new StringBuilder(command).append('\n');
        for (Map.Entry<String, String> e : headers.entrySet()) {
            sb.append(escape(e.getKey())).append(':').append(escape(e.getValue())).append('\n');
        }
        return sb.append('\n').append(body).append('\0').toString();
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace(":", "\\c");
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                // Any other escaped character is kept as is here, where STOMP 1.2 makes an
                // undefined escape a fatal protocol error.
                sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n == 'c' ? ':' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
