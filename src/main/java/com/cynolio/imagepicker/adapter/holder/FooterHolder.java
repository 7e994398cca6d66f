/*
 * Shows the camera cell as a dark "+" tile that starts ImageTakeActivity for a result from the
 * hosting picker page. Every position looks the same, so onBind does nothing.
 */
package com.cynolio.imagepicker.adapter.holder;

import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynolio.imagepicker.ImagePickerManager;
import com.cynolio.imagepicker.ui.ImageBaseActivity;
import com.cynolio.imagepicker.ui.ImageTakeActivity;
import com.cynolio.common.adpter.BaseViewHolder;

/**
 * 网格开头的拍照格，点击打开 ImageTakeActivity，结果回到所在的选择页。
 */
public class FooterHolder extends BaseViewHolder<Object> {

    /**
     * ImageGridActivity matches this code in onActivityResult and hands a successful capture back
     * as its own result.
     */
    public static final int REQUEST_TAKE = 1001;

    private final ImageBaseActivity activity;

    public FooterHolder(ViewGroup parent, ImageBaseActivity activity, ImagePickerManager manager) {
        super(new TextView(parent.getContext()));
        this.activity = activity;
    }

    @Override
    public void initViews() {
        TextView view = (TextView) itemView;
        // A quarter of the screen width, matching the four-column grid and the height of the image
        // cells.
        int size = view.getResources().getDisplayMetrics().widthPixels / 4;
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(0xFF444444);
        view.setTextColor(0xFFFFFFFF);
        view.setText("+");
        view.setOnClickListener(v -> activity.startActivityForResult(new Intent(activity, ImageTakeActivity.class), REQUEST_TAKE));
    }

    @Override
    protected void onBind(Object item) {
    }
}
