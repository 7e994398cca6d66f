/*
 * Shows a date group's title as plain text in a TextView created for the row.
 */
package com.cynolio.imagepicker.adapter.holder;

import android.view.ViewGroup;
import android.widget.TextView;

import com.cynolio.common.adpter.BaseViewHolder;
import com.cynolio.imagepicker.ImagePickerManager;
import com.cynolio.imagepicker.adapter.ImageGridAdapter;

/**
 * 日期分组的标题，占满一行。
 */
public class HeaderHolder extends BaseViewHolder<GridItem> {

    public HeaderHolder(ViewGroup parent, ImagePickerManager manager, ImageGridAdapter adapter) {
        super(new TextView(parent.getContext()));
    }

    @Override
    public void initViews() {
        // Padding is in raw pixels, not dp.
        itemView.setPadding(24, 16, 24, 16);
    }

    @Override
    protected void onBind(GridItem item) {
        ((TextView) itemView).setText(item.title);
    }
}
