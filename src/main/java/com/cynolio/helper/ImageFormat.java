/*
 * Detects GIF files from their first four bytes.
 */
package com.cynolio.helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 按文件头识别图片格式
 */
public class ImageFormat {

    /**
     * 文件以 "GIF8" 开头时为 gif；读不了的文件不是
     */
    public static boolean isGif(File file) {
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(file)) {
            // "GIF8" is the common start of GIF87a and GIF89a. A file shorter than four bytes, or
            // a read that returns fewer, counts as not GIF.
            return in.read(head) == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
        } catch (IOException e) {
            return false;
        }
    }
}
