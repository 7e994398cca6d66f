/*
 * compile writes a frame as a command line, header lines, a blank line, the body and a closing
 * NUL, and from reads such text back. Both escape header names and values, except in CONNECT and
 * CONNECTED frames, which STOMP 1.2 leaves unescaped. Headers keep their insertion order, and a
 * parsed body is the text between the first blank line and the first NUL.
 */
package com.cynolio.service.stomp.message;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One STOMP 1.2 frame: a command, its headers and a text body.
 */
public class StompMessage {
    public static final String CONNECT = "CONNECT";
    public static final String CONNECTED = "CONNECTED";
    public static final String SUBSCRIBE = "SUBSCRIBE";
    public static final String SEND = "SEND";
    public static final String MESSAGE = "MESSAGE";
    public static final String DISCONNECT = "DISCONNECT";

    /** The blank line between the headers and the body, with or without carriage returns. */
    private static final Pattern BLANK_LINE = Pattern.compile("\r?\n\r?\n");

    private final String command;
    private final Map<String, String> headers;
    private final String body;

    public StompMessage(String command, Map<String, String> headers, String body) {
        this.command = command;
        // A null map becomes an empty one, so findHeader always has a map to read; a map passed in
        // is kept as it is, so later changes to it show up in compile.
        this.headers = headers != null ? headers : new LinkedHashMap<>();
        this.body = body;
    }

    public String getCommand() {
        return command;
    }

    public String getBody() {
        return body;
    }

    public String findHeader(String name) {
        return headers.get(name);
    }

    public String getDestination() {
        return findHeader("destination");
    }

    /** 编码为帧文本, 以 NUL 结尾 */
    public String compile() {
        boolean escape = !CONNECT.equals(command) && !CONNECTED.equals(command);
        StringBuilder sb = new StringBuilder(command).append('\n');
        for (Map.Entry<String, String> e : headers.entrySet()) {
            // Example: a value a:b is written a\cb in a SEND frame but a:b in CONNECT.
            sb.append(escape ? encode(e.getKey()) : e.getKey()).append(':')
                    .append(escape ? encode(e.getValue()) : e.getValue()).append('\n');
        }
        sb.append('\n');
        // No content-length header is added, so the body must not contain a NUL, because a reader
        // ends the frame at the first one.
        if (body != null) {
            sb.append(body);
        }
        return sb.append('\0').toString();
    }

    /** 解析一帧; 心跳(只有换行)返回 null */
    public static StompMessage from(String frame) {
        // Everything from the first NUL on is dropped, so any later frame in the same text is
        // ignored.
        int end = frame.indexOf('\0');
        String text = end >= 0 ? frame.substring(0, end) : frame;
        int start = 0;
        // Leading newlines are skipped, which also passes over heart-beat line ends that arrive
        // before a frame.
        while (start < text.length() && (text.charAt(start) == '\n' || text.charAt(start) == '\r')) {
            start++;
        }
        // Example: "\n" or "\r\n\0" leaves nothing after the skip, so null comes back.
        if (start == text.length()) {
            return null;
        }
        Matcher blank = BLANK_LINE.matcher(text);
        // Searching from start keeps the skipped leading newlines from matching as the blank line;
        // with no blank line the whole text is the head and the body is empty.
        int split = blank.find(start) ? blank.start() : -1;
        String head = split >= 0 ? text.substring(start, split) : text.substring(start);
        String body = split >= 0 ? text.substring(blank.end()) : "";
        String[] lines = head.split("\r?\n");
        // trim tolerates stray spaces around the command.
        String command = lines[0].trim();
        boolean escape = !CONNECT.equals(command) && !CONNECTED.equals(command);
        Map<String, String> headers = new LinkedHashMap<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            // A header line without a colon is skipped rather than failing the whole frame.
            if (colon < 0) {
                continue;
            }
            String key = lines[i].substring(0, colon);
            // Only the first colon splits, so in a CONNECTED frame a value such as host:port keeps
            // its later colons; escaped frames carry colons as \c.
            String value = lines[i].substring(colon + 1);
            // 1.2: 重复的头以第一个为准
            if (escape) {
                // Decoding comes before putIfAbsent, so two escaped spellings of one name count as
                // duplicates.
                headers.putIfAbsent(decode(key), decode(value));
            } else {
                headers.putIfAbsent(key, value);
            }
        }
        return new StompMessage(command, headers, body);
    }

    private static String encode(String s) {
        // The backslash is replaced first so that the backslashes added for CR, LF and colon are
        // not doubled again; for example, a\b:c becomes a\\b\cc.
        return s.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace(":", "\\c");
    }

    private static String decode(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A lone trailing backslash is copied as it is; any other escaped character, \\
            // included, yields the character after the backslash, so \t gives t.
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n == 'c' ? ':' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
