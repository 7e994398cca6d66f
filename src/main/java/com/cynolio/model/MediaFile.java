/*
 * Describes one image or video file: its path, display name, size, dimensions, MIME type and
 * timestamps. Instances come either from the path-only constructor or from MediaFileBuilder, and
 * build is the only place where id and lastModified are set. Natural ordering puts newer addTime
 * first and, on equal times, non-videos before videos. Equality and hashing instead use the path,
 * ignoring case. toBundle exports the fields under the *_KEY names and leaves out id and
 * lastModified.
 */
package com.cynolio.model;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * 多媒体文件，可为图片或视频
 */
public class MediaFile implements MediaItem, Serializable, Comparable {

    public static final String NAME_KEY = "name";
    public static final String PATH_KEY = "path";
    public static final String SIZE_KEY = "size";
    public static final String WIDTH_KEY = "width";
    public static final String HEIGHT_KEY = "height";
    public static final String MIME_TYPE_KEY = "mimeType";
    public static final String ADD_TIME_KEY = "addTime";

    private long id;

    private String displayName;

    private String filePath;

    private long size;

    private int width;

    private int height;

    private String mimeType;

    private long addTime;

    private long lastModified;

    /**
     * Only filePath is set here; every other field keeps its default of 0 or null.
     */
    public MediaFile(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public int compareTo(@NonNull Object o) {
        MediaFile e = (MediaFile) o;
        return compareByTime(e);
    }

    // id 不在此处赋值，由 builder 通过 setId 设置
    private MediaFile(long id, String displayName, String filePath, long size, int width, int height, String mimeType, long addTime) {
        this.displayName = displayName;
        this.filePath = filePath;
        this.size = size;
        this.width = width;
        this.height = height;
        this.mimeType = mimeType;
        this.addTime = addTime;
    }

    public long getId() {
        return id;
    }

    private void setId(long id) {
        this.id = id;
    }

    @Override
    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public String getMimeType() {
        // Never returns null: a missing type reads as an empty string, which isVideo treats as not
        // a video.
        return mimeType != null ? mimeType : "";
    }

    @Override
    public long getAddTime() {
        return addTime;
    }



    public boolean isVideo() {
        if (getMimeType() == null) {
            return false;
        } else {
            String mimeType = getMimeType();
            // This is a case-sensitive substring test: "video/mp4" counts, while "image/jpeg" and
            // "VIDEO/MP4" do not.
            return mimeType.contains("video");
        }
    }


    /**
     * Returns -1 when this file should come first. The larger addTime wins, so addTime 200 against
     * 100 gives -1 and the newer file sorts first. On equal times, two videos or two non-videos
     * give 0, and a non-video compared with a video gives -1. Files with different paths can
     * therefore compare as 0 while equals is false.
     */
    public int compareByTime(@NonNull MediaFile e2) {
        if (this.addTime != e2.addTime) {
            return this.addTime > e2.addTime ? -1 : 1;
        } else {
            if (this.isVideo() && e2.isVideo()) {
                return 0;
            }
            if (!this.isVideo() && !e2.isVideo()) {
                return 0;
            }
            if (!this.isVideo()) {
                return -1;
            }
            return 1;
        }

    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MediaFile)) {
            return false;
        }
        MediaFile media = (MediaFile) obj;
        // Equality rests only on the path, compared without case. This file needs a non-null path,
        // while a null path in the other object just gives false.
        return this.filePath.equalsIgnoreCase(media.filePath);
    }

    @Override
    public int hashCode() {
        if (filePath == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < filePath.length(); i++) {
            // Each character is folded through upper then lower case, the folding equalsIgnoreCase
            // also accepts, so paths equal ignoring case hash alike. "A" and "a" both contribute
            // 97, and the 31 * h step mirrors String.hashCode.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(filePath.charAt(i)));
        }
        return h;
    }

    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putString(NAME_KEY, displayName);
        b.putString(PATH_KEY, filePath);
        b.putLong(SIZE_KEY, size);
        b.putInt(WIDTH_KEY, width);
        b.putInt(HEIGHT_KEY, height);
        // The raw mimeType field is stored, so a file without a type puts null here rather than
        // the empty string that getMimeType gives.
        b.putString(MIME_TYPE_KEY, mimeType);
        b.putLong(ADD_TIME_KEY, addTime);

        return b;
    }

    public static final class MediaFileBuilder {
        private long id;
        private String displayName;
        private String filePath;
        private long size;
        private int width;
        private int height;
        private String mimeType;
        private long addTime;
        private long lastModified;

        private MediaFileBuilder() {
        }

        public static MediaFileBuilder newBuilder() {
            return new MediaFileBuilder();
        }

        /**
         * Copies every field except lastModified, which the result leaves at 0 unless
         * withLastModified is called. The MIME type is read through getMimeType, so a null type
         * becomes an empty string in the copy.
         */
        public static MediaFileBuilder from(MediaFile f) {
            return newBuilder()
                    .withId(f.getId())
                    .withDisplayName(f.getDisplayName())
                    .withFilePath(f.getFilePath())
                    .withSize(f.getSize())
                    .withWidth(f.getWidth())
                    .withHeight(f.getHeight())
                    .withMimeType(f.getMimeType())
                    .withAddTime(f.getAddTime());
        }

        public MediaFileBuilder withId(long id) {
            this.id = id;
            return this;
        }

        public MediaFileBuilder withLastModified(long lastModified) {
            this.lastModified = lastModified;
            return this;
        }

        public MediaFileBuilder withDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public MediaFileBuilder withFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public MediaFileBuilder withSize(long size) {
            this.size = size;
            return this;
        }

        public MediaFileBuilder withWidth(int width) {
            this.width = width;
            return this;
        }

        public MediaFileBuilder withHeight(int height) {
            this.height = height;
            return this;
        }

        public MediaFileBuilder withMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public MediaFileBuilder withAddTime(long addTime) {
            this.addTime = addTime;
            return this;
        }

        /**
         * The constructor does not store its id argument, so setId here is what gives the file its
         * id. Any field never set on the builder stays 0 or null, and each call makes a new
         * MediaFile from the builder's current values.
         */
        public MediaFile build() {
            MediaFile mediaFile = new MediaFile(id, displayName, filePath, size, width, height, mimeType, addTime);
            mediaFile.setId(id);
            mediaFile.setLastModified(lastModified);
            return mediaFile;
        }
    }

}
