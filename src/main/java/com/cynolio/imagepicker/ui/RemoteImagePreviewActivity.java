/*
 * Shows remote images full screen in a pager with an "n of total" counter. A tap closes the
 * screen, and a long press opens a one-entry action sheet whose save entry passes the image URL to
 * ImageLoader.preload. The static starters build the intent with createIntent, then give it to
 * PermissionManager with the write-storage permission instead of starting the activity themselves.
 * Callers pass a class so that subclasses can be launched with the same extras. currentPosition is
 * set from the intent, updated by the page listener and read by the counter and getCurrentImage.
 * On destroy, the image memory cache is cleared.
 */
package com.cynolio.imagepicker.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.cynolio.ImageLoader;
import com.cynolio.base.permission.PermissionManager;
import com.cynolio.common.adpter.EmptyItemListener;
import com.cynolio.common.dialog.ActionSheetDialog;
import com.cynolio.imagepicker.adapter.LongPressPreviewAdapter;
import com.cynolio.imagepicker.adapter.PreviewPagerAdapter;
import com.cynolio.imagepicker.view.ViewPagerFixed;
import com.cynolio.media.R;
import com.cynolio.model.MediaFile;

import java.util.ArrayList;

public class RemoteImagePreviewActivity extends ImageBaseActivity {

    public static final int MODE_PREVIEW = 1;

    private static final int DEFAULT_MODE = MODE_PREVIEW;

    protected PreviewPagerAdapter adapter;
    protected ViewPagerFixed viewPager;
    protected TextView counterText;
    protected View contentView;
    protected View topBarView;
    protected View backButton;

    protected ArrayList<MediaFile> images;

    protected int currentPosition = 0;
    protected int imageWidth;
    protected int imageHeight;
    private ActionSheetDialog actionMenu;

    public static void start(Context context, MediaFile image, Class<? extends RemoteImagePreviewActivity> activityClazz) {
        ArrayList<MediaFile> items = new ArrayList<>(1);
        items.add(image);
        Intent intent = createIntent(context, 0, items, activityClazz);
        startWithStoragePermission(context, intent);
    }

    public static void startAt(Context context, ArrayList<MediaFile> items, int pos, Class<? extends RemoteImagePreviewActivity> activityClazz) {
        Intent intent = createIntent(context, pos, items, activityClazz);
        startWithStoragePermission(context, intent);
    }

    /**
     * The intent and the permission name go to PermissionManager together. Whatever happens after
     * the permission request is up to that class.
     */
    public static void startWithStoragePermission(Context context, Intent intent) {
        PermissionManager.getInstance().requestPermission(context, intent, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * The extra keys here must match the ones loadArguments reads.
     */
    protected static Intent createIntent(Context context, int pos, ArrayList<MediaFile> items,
                                      Class<? extends RemoteImagePreviewActivity> activityClazz) {
        Intent intent = new Intent(context, activityClazz);
        intent.putExtra("selected_image_position", pos);
        intent.putExtra("extra_image_items", items);
        return intent;
    }

    private void loadArguments() {
        // A missing position extra falls back to the first page.
        currentPosition = getIntent().getIntExtra("selected_image_position", 0);
        // onCreate calls images.size() on this list, so the list extra must be present.
        images = (ArrayList<MediaFile>) getIntent().getSerializableExtra("extra_image_items");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestNoTitle();
        setContentView(R.layout.activity_image_remote_preview);

        loadArguments();

        contentView = findViewById(R.id.content);
        topBarView = findViewById(R.id.top_bar);
        backButton = findViewById(R.id.btn_back);
        // The back button stays hidden, so a tap on an image, which calls closePreview, is the
        // visible way out.
        backButton.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        counterText = findViewById(R.id.tv_des);

        viewPager = findViewById(R.id.viewpager);
        //long click listener
        adapter = new LongPressPreviewAdapter(this, images, imageWidth, imageHeight);
        adapter.setListener(new PreviewPagerAdapter.PreviewListener() {
            @Override
            public void onTap(View view, float x, float y) {
                closePreview();
            }

            @Override
            public void onLongPress(PhotoView imgView, String imageUrl) {
                showSaveMenu(imgView, imageUrl);
            }
        });

        viewPager.setAdapter(adapter);
        //init the position
        viewPager.setCurrentItem(currentPosition, false);
        // Positions start at 0 but the counter starts at 1. For example, position 0 with 5 images
        // formats the string with 1 and 5.
        counterText.setText(getString(R.string.preview_image_count, currentPosition + 1, images.size()));

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeping currentPosition in step with the pager lets getCurrentImage return the
                // page on screen, not the starting page.
                currentPosition = position;
                counterText.setText(getString(R.string.preview_image_count, currentPosition + 1, images.size()));
            }
        });
    }

    protected void showSaveMenu(PhotoView imgView, final String imageUrl) {
        // Each long press builds a new dialog and replaces the stored reference. The listener
        // dismisses whatever actionMenu holds when it is tapped.
        actionMenu = new ActionSheetDialog(this);
        actionMenu.addItem(1, getString(R.string.save_picture));
        actionMenu.setItemClickListener(new EmptyItemListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                handleItemClick(view, position, (ActionSheetDialog.ActionSheetItem) item);
            }

            public void handleItemClick(View view, int position, ActionSheetDialog.ActionSheetItem item) {
                actionMenu.dismiss();
                // Type 1 is the id given to the save entry in addItem above. Any other item only
                // dismisses the menu.
                if (item.type == 1) {
                    saveImage(imageUrl);
                }
            }
        });
        actionMenu.show();
    }

    @Override
    public void releaseOnDestroy() {
        ImageLoader.clearMemoryCache();
    }

    @Override
    public void releaseOnPause() {
    }

    public MediaFile getCurrentImage() {
        // This returns null instead of throwing when there is no list, or when the position is
        // outside it. For example, with 3 images, position 3 gives null, while position 2 returns
        // the last image.
        if (images == null || currentPosition < 0) {
            return null;
        }
        if (images.size() <= currentPosition) {
            return null;
        }
        return images.get(currentPosition);
    }

    public void closePreview() {
        finish();
    }

    public void saveImage(String url) {
        // The URL goes straight to ImageLoader.preload with this activity as the context.
        ImageLoader.preload(this, url);
    }

}
