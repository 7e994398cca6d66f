/*
 * Builds a URL asking for a video frame snapshot of width by height by appending a query that
 * starts with "?"; url must carry no query of its own.
 */
package com.cynolio.helper;

public class VideoSnapshotUrl {
    public static String buildSnapshotUrl(String url, int width, int height) {
        return url + "?x-oss-process=video/snapshot,t_10,m_fast,ar_auto,w_" + width + ",h_" + height;
    }
}
