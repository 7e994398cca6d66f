/*
 * Preview for already-picked images that swaps the bars for a single delete action and, on every
 * exit, returns RESULT_OK with the remaining list in extra_image_items, even when back passes
 * RESULT_CANCELED.
 */
package com.cynolio.imagepicker.ui;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.cynolio.R;

/**
 * 预览已选的图片并可删除当前这张；返回时 "extra_image_items" 为剩下的图片。
 */
public class ImagePreviewDelActivity extends ImagePreviewActivity {

    @Override
    protected void initBars() {
        // Does not call super, so no completion button, selection box or origin box exist and
        // onPageShown updates only the title.
        TextView delete = new TextView(this);
        delete.setText(R.string.delete_has_blank);
        delete.setPadding(32, 32, 32, 32);
        delete.setOnClickListener(v -> deleteCurrent());
        topBar.addView(delete);
    }

    private void deleteCurrent() {
        images.remove(viewPager.getCurrentItem());
        if (images.isEmpty()) {
            // Deleting the last image leaves through back, which still returns the now empty list.
            onBackPressed();
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        adapter.notifyDataSetChanged();
        onPageShown(viewPager.getCurrentItem());
    }

    @Override
    protected void finishWith(int resultCode) {
        Intent data = new Intent();
        data.putExtra("extra_image_items", images);
        setResult(RESULT_OK, data);
        finish();
    }
}
