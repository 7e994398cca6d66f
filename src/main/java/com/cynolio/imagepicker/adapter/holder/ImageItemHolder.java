/*
 * Renders one media cell: a thumbnail loaded through the manager's image loader, with a corner
 * badge that shows the item's selection number. Binding stores the GridItem so both click handlers
 * act on the current item. Tapping the badge toggles the selection in the shared
 * ImagePickerManager after its checks. Tapping the thumbnail forwards the media and its global
 * index to the item's listener.
 */
package com.cynolio.imagepicker.adapter.holder;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynolio.common.adpter.BaseViewHolder;
import com.cynolio.imagepicker.ImagePickerManager;
import com.cynolio.imagepicker.adapter.ImageGridAdapter;
import com.cynolio.model.MediaFile;

/**
 * 网格中的图片：缩略图，右上角是选择标记（已选显示第几张）。点标记选中 / 取消，点图片交给点击监听（预览）。
 */
public class ImageItemHolder extends BaseViewHolder<GridItem> {

    protected final ImagePickerManager manager;
    protected final ImageGridAdapter adapter;
    protected ImageView thumbView;
    protected TextView checkView;
    /**
     * Replaced on every bind; the click handlers read it, so they act on the item last bound to
     * this recycled holder.
     */
    protected GridItem item;

    public ImageItemHolder(ViewGroup parent, ImagePickerManager manager, ImageGridAdapter adapter) {
        super(new FrameLayout(parent.getContext()));
        this.manager = manager;
        this.adapter = adapter;
    }

    @Override
    public void initViews() {
        FrameLayout root = (FrameLayout) itemView;
        // Cell height and thumbnail load size are a quarter of the screen width, one column of a
        // four-column grid; the badge is a quarter of that size.
        int size = root.getResources().getDisplayMetrics().widthPixels / 4;
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        root.setPadding(2, 2, 2, 2);
        thumbView = new ImageView(context);
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(thumbView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int checkSize = size / 4;
        checkView = new TextView(context);
        checkView.setGravity(Gravity.CENTER);
        checkView.setTextColor(Color.WHITE);
        root.addView(checkView, new FrameLayout.LayoutParams(checkSize, checkSize, Gravity.TOP | Gravity.END));
        checkView.setOnClickListener(v -> toggle());
        thumbView.setOnClickListener(v -> {
            if (item.listener != null) {
                item.listener.onItemClick(v, item.getMedia(), item.getGlobalIndex());
            }
        });
    }

    @Override
    protected void onBind(GridItem item) {
        this.item = item;
        MediaFile media = item.getMedia();
        int size = context.getResources().getDisplayMetrics().widthPixels / 4;
        manager.getImageLoader().display(context, media.getFilePath(), thumbView, size, size);
        int index = manager.getSelectedIndex(media);
        // An index above 0 is the item's 1-based selection number, shown on a blue badge.
        // Otherwise the badge is empty and translucent black.
        checkView.setText(index > 0 ? String.valueOf(index) : "");
        checkView.setBackgroundColor(index > 0 ? 0xFF2F80ED : 0x66000000);
    }

    /**
     * 选中前检查数量、视频时长和图片视频混选的限制，不满足时提示原因。
     */
    private void toggle() {
        MediaFile media = item.getMedia();
        if (manager.isSelected(media)) {
            // Deselecting needs no checks.
            manager.setSelected(media, false);
        } else {
            // A non-null message means the item may not be added; the message is shown and the
            // selection stays unchanged.
            String error = manager.validateSelection(context, media);
            if (error != null) {
                android.widget.Toast.makeText(context, error, android.widget.Toast.LENGTH_SHORT).show();
                return;
            }
            manager.setSelected(media, true);
        }
        // 序号会变，整表刷新
        adapter.notifyDataSetChanged();
    }
}
