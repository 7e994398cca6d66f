/*
 * Extends the image cell with a duration label in the bottom-left corner, formatted as minutes and
 * seconds from the media's millisecond value.
 */
package com.cynolio.imagepicker.adapter.holder;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cynolio.imagepicker.ImagePickerManager;
import com.cynolio.imagepicker.adapter.ImageGridAdapter;

import java.util.Locale;

/**
 * 网格中的视频：同图片，左下角加时长。
 */
public class VideoItemHolder extends ImageItemHolder {

    private TextView durationView;

    public VideoItemHolder(ViewGroup parent, ImagePickerManager manager, ImageGridAdapter adapter) {
        super(parent, manager, adapter);
    }

    @Override
    public void initViews() {
        // The parent builds the frame first, since the label is added into it.
        super.initViews();
        durationView = new TextView(context);
        durationView.setTextColor(Color.WHITE);
        ((FrameLayout) itemView).addView(durationView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
    }

    @Override
    protected void onBind(GridItem item) {
        super.onBind(item);
        // 视频的时长存在 lastModified 里，毫秒
        long seconds = item.getMedia().getLastModified() / 1000;
        // 125000 ms gives 125 s and "2:05". Minutes are not capped, so 3700 s shows "61:40".
        durationView.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
    }
}
