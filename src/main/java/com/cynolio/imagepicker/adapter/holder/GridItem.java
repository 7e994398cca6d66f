/*
 * Models one grid cell. create makes a date-group title (index -1, no header). createItem makes a
 * member cell that copies the title's group, offset and listener and keeps a link to the title.
 * Member cells therefore share the title's list and find their media by index.
 */
package com.cynolio.imagepicker.adapter.holder;

import com.cynolio.imagepicker.adapter.ImageGridAdapter;
import com.cynolio.model.MediaFile;

import java.util.List;

/**
 * 网格中的一格：日期分组的标题，或组内的一项。组内项通过所属标题找到媒体和它在全部媒体中的序号。
 */
public class GridItem {

    public final String title;
    public final List<MediaFile> group;
    /**
     * 本组第一项在全部媒体中的序号。
     */
    public final int offset;
    public final ImageGridAdapter.ImageItemClickListener listener;
    /**
     * 组内序号，标题为 -1。
     */
    public final int index;
    private final GridItem header;

    private GridItem(String title, List<MediaFile> group, int offset, ImageGridAdapter.ImageItemClickListener listener,
                     int index, GridItem header) {
        this.title = title;
        this.group = group;
        this.offset = offset;
        this.listener = listener;
        this.index = index;
        this.header = header;
    }

    public static GridItem create(String title, List<MediaFile> group, int offset, ImageGridAdapter.ImageItemClickListener listener) {
        return new GridItem(title, group, offset, listener, -1, null);
    }

    public static GridItem createItem(int index, GridItem header) {
        return new GridItem(header.title, header.group, header.offset, header.listener, index, header);
    }

    public MediaFile getMedia() {
        // Only valid for member cells; a title's index of -1 makes List.get throw.
        return group.get(index);
    }

    public int getGlobalIndex() {
        // Offset 12 and index 3 give position 15 among all media.
        return offset + index;
    }

    public GridItem getHeader() {
        return header;
    }
}
