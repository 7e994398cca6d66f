/*
 * Groups media under one directory; equality on path plus name lets list lookups such as indexOf
 * find an existing folder from a freshly built probe.
 */
package com.cynolio.imagepicker.video;

import com.cynolio.model.MediaFile;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 媒体库中的一个文件夹：名字、路径、封面（第一项）和其中的图片视频。两个文件夹路径和名字相同即相等。
 */
public class ImageFolder implements Serializable {

    public String name;
    public String path;
    public MediaFile cover;
    public ArrayList<MediaFile> images;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ImageFolder)) {
            return false;
        }
        ImageFolder other = (ImageFolder) o;
        // A null path makes a folder unequal to everything, itself included.
        return path != null && path.equals(other.path) && (name == null ? other.name == null : name.equals(other.name));
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
