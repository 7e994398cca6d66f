package com.cynolio.base.util;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Unique names for files and records, and text measured in UTF-8 bytes.
 */
public final class FileNames {

    public static String newUid() {
        return UUID.randomUUID().toString();
    }

    /** A unique file name without extension: 32 hex digits. */
    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String createFileName() {
        return generate();
    }

    /** UTF-8 length of the text; 0 for null. */
    public static int byteLength(String text) {
        return text == null ? 0 : text.getBytes(StandardCharsets.UTF_8).length;
    }

    public static int getByteLength(String text) {
        return byteLength(text);
    }

    /** The text without leading and trailing blanks, full-width ones included; null gives "". */
    public static String trimText(String text) {
        return text == null ? "" : text.replaceAll("^[\\s\\u3000]+|[\\s\\u3000]+$", "");
    }
}
