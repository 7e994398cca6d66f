/*
 * Builds the picker grid's rows from a flat media list. MediaGrouper groups the list by date, and
 * each group becomes an optional header row followed by one image or video row per file. Rows are
 * GridItem values tied to their header, which carries the group's starting offset and the click
 * listener. The ViewTypeResolver maps each row type to its holder, and getItemSpanSize lets a grid
 * layout stretch headers across four columns.
 */
package com.cynolio.imagepicker.adapter;

import android.view.ViewGroup;
import android.view.View;

import com.cynolio.common.adpter.BaseViewHolder;
import com.cynolio.common.adpter.TypedItemAdapter;
import com.cynolio.common.adpter.ViewTypeResolver;
import com.cynolio.helper.MediaGrouper;
import com.cynolio.imagepicker.ImagePickerManager;
import com.cynolio.imagepicker.adapter.holder.FooterHolder;
import com.cynolio.imagepicker.adapter.holder.GridItem;
import com.cynolio.imagepicker.adapter.holder.HeaderHolder;
import com.cynolio.imagepicker.adapter.holder.ImageItemHolder;
import com.cynolio.imagepicker.adapter.holder.VideoItemHolder;
import com.cynolio.imagepicker.ui.ImageBaseActivity;
import com.cynolio.model.MediaFile;

import java.util.List;
import java.util.Map;

public class ImageGridAdapter extends TypedItemAdapter {
    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_VIDEO = 1;
    private static final int TYPE_HEADER = 2;
    private static final int TYPE_FOOTER = 3;

    private ImagePickerManager manager;
    private ImageBaseActivity activity;
    private ImageItemClickListener itemClickListener;

    public ImageGridAdapter(ImageBaseActivity activity) {

        this.activity = activity;

        this.manager = ImagePickerManager.getInstance();

        setFactory(new ViewTypeResolver() {
            @Override
            public BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
                switch (viewType) {
                    case TYPE_IMAGE:
                        return new ImageItemHolder(parent, manager, ImageGridAdapter.this);
                    case TYPE_VIDEO:
                        return new VideoItemHolder(parent, manager, ImageGridAdapter.this);
                    // ViewTypeResolver has its own TYPE_HEADER / TYPE_FOOTER, which would hide these
                    case ImageGridAdapter.TYPE_HEADER:
                        return new HeaderHolder(parent, manager, ImageGridAdapter.this);
                    case ImageGridAdapter.TYPE_FOOTER:
                        return new FooterHolder(parent, activity, manager);
                }

                // An unknown view type yields no holder.
                return null;
            }

        });


    }

    public interface ImageItemClickListener {
        void onItemClick(View view, MediaFile media, int index);
    }


    public void assignList(List<MediaFile> medias) {

        // Rows from any previous list are dropped first, so a null or empty list leaves at most
        // the footer.
        clear();

        if (medias != null && medias.size() > 0) {

            Map<String, List<MediaFile>> grouped = MediaGrouper.groupByDate(medias);

            // offset counts the files in earlier groups, not header rows. Example: groups of 3 and
            // 2 give headers with offsets 0 and 3.
            int offset = 0;
            for (int i = 0; i < grouped.keySet().size(); i++) {

                // Keys are taken in the map's iteration order, so groups appear on screen in the
                // order MediaGrouper's map yields them.
                String key = (String) grouped.keySet().toArray()[i];

                List<MediaFile> group = grouped.get(key);

                // The header captures the click listener current at this moment, so
                // setItemClickListener must be called before assignList for those rows to get it.
                GridItem header = GridItem.create(key, group, offset, itemClickListener);

                // Header rows are only added when isShowCamera() is true; item rows still refer to
                // their header either way.
                if (manager.isShowCamera()) {
                    addTyped(TYPE_HEADER, header);
                }

                int childIndex = 0;
                for (MediaFile media : group) {

                    // childIndex is the file's position within its group and restarts at 0 for
                    // each group.
                    GridItem item = GridItem.createItem(childIndex, header);

                    if (media.isVideo()) {
                        addTyped(TYPE_VIDEO, item);
                    } else {
                        addTyped(TYPE_IMAGE, item);
                    }

                    childIndex++;
                }

                offset += group.size();
            }
        }

        if (manager.isShowGif()) {
            // The footer is inserted at index 0, ahead of every header and item row.
            insertTyped(ImageGridAdapter.TYPE_FOOTER, null, 0);
        }

        //刷新数据列表
        notifyDataSetChanged();
    }

    public void setItemClickListener(ImageItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /*
       section item should be span 4, when layout as grid manager.
     */
    public int getItemSpanSize(int position) {
        // Only headers span four; image, video and footer rows each take one column, which fits a
        // four-column grid.
        return getItemViewType(position) != TYPE_HEADER ? 1 : 4;
    }
}
