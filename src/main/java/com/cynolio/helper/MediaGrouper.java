/*
 * Groups media files into per-day lists keyed by DateUtils.formatDay of each file's add time. The
 * LinkedHashMap keeps days in the order their first file appears, and files keep input order
 * within a day. Two private helpers pick a capture time from EXIF and fall back to the add time.
 */
package com.cynolio.helper;

import android.media.ExifInterface;
import android.text.TextUtils;

import com.cynolio.base.util.DateUtils;
import com.cynolio.model.MediaFile;
import com.cynolio.model.MediaItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaGrouper {

    public static Map<String, List<MediaFile>> groupByDate(List<MediaFile> mediaItems) {
        Map<String, List<MediaFile>> map = new LinkedHashMap<>();
        for (int i = 0, count = mediaItems.size(); i < count; i++) {
            MediaFile item = mediaItems.get(i);
            String key = DateUtils.formatDay(item.getAddTime());
            // The first file of a day starts a new list; later files of that day append to it.
            if (map.get(key) == null) {
                List<MediaFile> value = new ArrayList<>(1);
                value.add(item);
                map.put(key, value);
            } else {
                List<MediaFile> list = map.get(key);
                list.add(item);
                map.put(key, list);
            }
        }
        return map;
    }

    private static long resolveTimestamp(MediaItem item, ExifInterface exifInterface) {
        long dateTaken = readExifDateTime(exifInterface);
        // A zero or negative EXIF time counts as missing, so the add time is used instead.
        return dateTaken > 0 ? dateTaken : item.getAddTime();
    }

    private static long readExifDateTime(ExifInterface exifInterface) {
        String t = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
        // EXIF stores DateTime as "yyyy:MM:dd HH:mm:ss"; a missing or empty tag gives 0.
        return !TextUtils.isEmpty(t) ? DateUtils.parse(t, "yyyy:MM:dd HH:mm:ss") : 0;
    }
}
