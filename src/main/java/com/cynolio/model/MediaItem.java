/*
 * Read-only access to a media file's path, size, dimensions, MIME type and times; MediaFile
 * implements it.
 */
package com.cynolio.model;

public interface MediaItem {
    long getLastModified();

    String getFilePath();

    long getSize();

    int getWidth();

    int getHeight();

    String getMimeType();

    long getAddTime();
}
