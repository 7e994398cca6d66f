/*
 * Shows the intent's images in a swipeable pager whose layout is built in code, with a title bar,
 * a completion button and a bottom bar holding a selection checkbox and, when the config allows,
 * an original-image checkbox. onCreate builds the views and lets initBars fill the bars, then
 * attaches the adapter. Every page change goes through onPageShown, which reads the shared
 * ImagePickerManager selection. Each exit goes through finishWith, which subclasses override.
 */
package com.cynolio.imagepicker.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cynolio.imagepicker.ImagePickerManager;
import com.cynolio.imagepicker.adapter.SimplePreviewAdapter;
import com.cynolio.imagepicker.view.ViewPagerFixed;
import com.cynolio.media.R;
import com.cynolio.model.MediaFile;

import java.util.ArrayList;

/**
 * 大图预览 "extra_image_items"，从 "selected_image_position" 开始；可勾选当前项、切换原图，完成时返回 RESULT_OK。
 * 返回的 "isOrigin" 为原图开关。
 */
public class ImagePreviewActivity extends ImageBaseActivity {

    protected ImagePickerManager manager;
    /**
     * The deleting subclass removes entries from this same list and then notifies the pager's
     * adapter, so positions here always index into what is currently shown.
     */
    protected ArrayList<MediaFile> images;
    protected ViewPagerFixed viewPager;
    protected LinearLayout topBar;
    protected LinearLayout bottomBar;
    protected TextView titleView;
    private CheckBox selectBox;
    private CheckBox originBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = ImagePickerManager.getInstance();
        images = (ArrayList<MediaFile>) getIntent().getSerializableExtra("extra_image_items");
        int position = getIntent().getIntExtra("selected_image_position", 0);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        topBar = new LinearLayout(this);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(this);
        titleView.setPadding(32, 32, 32, 32);
        // Zero width with weight 1 lets the title take all spare width, pushing the completion
        // button that initBars adds to the right end.
        topBar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(topBar);
        viewPager = new ViewPagerFixed(this);
        viewPager.setId(R.id.viewpager);
        // Zero height with weight 1 makes the pager fill whatever height the two bars leave.
        root.addView(viewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        bottomBar = new LinearLayout(this);
        root.addView(bottomBar);
        setContentView(root);

        // Runs after both bars exist but before the adapter is attached, so a subclass can supply
        // entirely different bar contents.
        initBars();
        viewPager.setAdapter(new SimplePreviewAdapter(this, images));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageShown(position);
            }
        });
        // For position 0 the pager's current item does not change, so no page-selected callback
        // fires; the explicit onPageShown call fills the title and checkbox in every case.
        viewPager.setCurrentItem(position, false);
        onPageShown(position);
    }

    protected void initBars() {
        TextView ok = new TextView(this);
        ok.setText(R.string.complete);
        ok.setPadding(32, 32, 32, 32);
        ok.setOnClickListener(v -> finishWith(RESULT_OK));
        topBar.addView(ok);

        selectBox = new CheckBox(this);
        selectBox.setOnClickListener(v -> toggleSelection());
        bottomBar.addView(selectBox);
        if (manager.getConfig().isShowOrigin()) {
            originBox = new CheckBox(this);
            originBox.setText("原图");
            originBox.setChecked(getIntent().getBooleanExtra("isOrigin", false));
            bottomBar.addView(originBox);
        }
    }

    protected void onPageShown(int position) {
        // Example: the second of five images gives position 1, so the counter receives 2 and 5.
        // selectBox is null when a subclass's initBars does not create it, and then only the title
        // is refreshed.
        titleView.setText(getString(R.string.preview_image_count, position + 1, images.size()));
        if (selectBox != null) {
            selectBox.setChecked(manager.isSelected(images.get(position)));
        }
    }

    private void toggleSelection() {
        // A CheckBox flips its own checked state before the click listener runs, so the box
        // already shows the new state; only a rejected selection has to set it back to unchecked.
        MediaFile media = images.get(viewPager.getCurrentItem());
        if (manager.isSelected(media)) {
            manager.setSelected(media, false);
        } else {
            String error = manager.validateSelection(this, media);
            if (error != null) {
                showToast(error);
                selectBox.setChecked(false);
                return;
            }
            manager.setSelected(media, true);
        }
    }

    protected void finishWith(int resultCode) {
        Intent data = new Intent();
        // False when the config hides the original-image box, so the caller receives the flag even
        // when leaving by back.
        data.putExtra("isOrigin", originBox != null && originBox.isChecked());
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWith(RESULT_CANCELED);
    }

    @Override
    public void releaseOnPause() {
    }

    @Override
    public void releaseOnDestroy() {
    }
}
