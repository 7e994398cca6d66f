/*
 * Runs the picker's main page. onCreate clears the shared ImagePickerManager selection, subscribes
 * to its changes, builds a bar (folder, preview, done) over a four-column grid, and loads media
 * once read permissions are granted. MediaLoader's callback stores the folders in the manager and
 * shows the current folder. Taps select an item in single mode or open the preview in multi mode.
 * complete returns the selection directly or through the crop page. Crop and camera results pass
 * straight back to the caller.
 */
package com.cynolio.imagepicker.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynolio.imagepicker.ImagePickerManager;
import com.cynolio.imagepicker.adapter.FolderAdapter;
import com.cynolio.imagepicker.adapter.ImageGridAdapter;
import com.cynolio.imagepicker.adapter.holder.FooterHolder;
import com.cynolio.imagepicker.factory.PickerOptions;
import com.cynolio.imagepicker.video.ImageFolder;
import com.cynolio.imagepicker.video.MediaLoader;
import com.cynolio.media.R;
import com.cynolio.model.MediaFile;

import java.util.ArrayList;

/**
 * 选图页：按日期分组的媒体网格，顶部切换文件夹、预览已选、完成。
 * 结果放在 "extra_result_items"（ArrayList&lt;MediaFile&gt;）和 "isOrigin"。
 */
public class ImageGridActivity extends ImageBaseActivity implements ImagePickerManager.OnSelectionChangeListener {

    private static final int REQUEST_PERMISSION = 1;
    private static final int REQUEST_PREVIEW = 1003;
    private static final int REQUEST_CROP = 1004;

    private ImagePickerManager manager;
    private ImageGridAdapter adapter;
    private FolderAdapter folderAdapter;
    private TextView folderButton;
    private TextView previewButton;
    private TextView okButton;
    /**
     * Whether originals were chosen; carried into the preview, read back from it, and returned
     * with the result.
     */
    private boolean isOrigin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = ImagePickerManager.getInstance();
        // The manager is a shared singleton, so a selection left from an earlier session would
        // otherwise appear here.
        manager.clearSelection();
        // Removed again in releaseOnDestroy, so the singleton does not keep calling a destroyed
        // page.
        manager.addListener(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        folderButton = barButton(bar, "");
        folderButton.setOnClickListener(v -> showFolders(v));
        previewButton = barButton(bar, "预览");
        // The preview gets a copy of the current selection and starts at its first item.
        previewButton.setOnClickListener(v -> preview(new ArrayList<>(manager.getSelectedImages()), 0));
        okButton = barButton(bar, "");
        okButton.setOnClickListener(v -> complete());
        root.addView(bar);

        RecyclerView grid = new RecyclerView(this);
        adapter = new ImageGridAdapter(this);
        adapter.setItemClickListener((view, media, index) -> onItemClick(media, index));
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The adapter decides how many of the four columns each cell type spans.
                return adapter.getItemSpanSize(position);
            }
        });
        grid.setLayoutManager(layoutManager);
        grid.setAdapter(adapter);
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        folderAdapter = new FolderAdapter(this, new ArrayList<>());
        refreshButtons();

        String[] permissions = readPermissions();
        boolean granted = true;
        for (String permission : permissions) {
            // Every listed permission must be granted for an immediate load; if any is missing,
            // the whole set is requested.
            granted &= checkPermission(permission);
        }
        if (granted) {
            load();
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION);
        }
    }

    private TextView barButton(LinearLayout bar, String text) {
        TextView button = new TextView(this);
        button.setText(text);
        button.setPadding(32, 32, 32, 32);
        bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private String readPermission() {
        if (Build.VERSION.SDK_INT >= 33) {
            // From Android 13 media reading is split by type: a video-only picker asks for video
            // access and any other for image access. Earlier versions use the single storage
            // permission.
            return manager.getConfig().isVideoOnly() ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_MEDIA_IMAGES;
        }
        return Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    private String[] readPermissions() {
        String permission = readPermission();
        // A mixed picker on Android 13 and later needs image and video access together.
        if (Build.VERSION.SDK_INT >= 33 && manager.getCropStyle() == PickerOptions.MediaType.All) {
            return new String[]{permission, Manifest.permission.READ_MEDIA_VIDEO};
        }
        return new String[]{permission};
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                load();
            } else {
                // Without access there is nothing to show, so the page closes.
                finish();
            }
        }
    }

    private void load() {
        MediaLoader.load(this, manager.getCropStyle(), (items, folders) -> {
            // If the page is already finishing when the callback runs, the results are dropped.
            if (isFinishing()) {
                return;
            }
            manager.setFolders(folders);
            folderAdapter.setFolders(folders);
            // Opens the folder whose index the manager holds, not always the first.
            selectFolder(manager.getCurrentFolderIndex());
        });
    }

    private void selectFolder(int index) {
        manager.setCurrentFolderIndex(index);
        folderAdapter.setSelectedPosition(index);
        ImageFolder folder = manager.getCurrentFolder();
        folderButton.setText(folder != null ? folder.name : "");
        // A missing folder clears the title and the grid.
        adapter.assignList(folder != null ? folder.images : null);
    }

    private void showFolders(View anchor) {
        // Before media has loaded, or when there are no folders, no popup opens.
        if (folderAdapter.getCount() == 0) {
            return;
        }
        ListView list = new ListView(this);
        list.setAdapter(folderAdapter);
        PopupWindow popup = new PopupWindow(list, LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDisplayMetrics().heightPixels / 2, true);
        list.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            selectFolder(position);
        });
        popup.showAsDropDown(anchor);
    }

    /**
     * 单选时点一下即选中并完成；多选时点图片进入预览。
     */
    private void onItemClick(MediaFile media, int index) {
        if (manager.isSingleSelect()) {
            // The selection is cleared first so the new pick replaces the old one. If the check
            // fails, the selection stays empty and the page stays open.
            manager.clearSelection();
            String error = manager.validateSelection(this, media);
            if (error != null) {
                showToast(error);
                return;
            }
            manager.setSelected(media, true);
            complete();
        } else {
            // index comes from GridItem.getGlobalIndex and is used as the start position within
            // the current folder's media.
            preview(manager.getCurrentFolderImages(), index);
        }
    }

    private void preview(ArrayList<MediaFile> items, int position) {
        if (items.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, ImagePreviewActivity.class);
        intent.putExtra("extra_image_items", items);
        intent.putExtra("selected_image_position", position);
        // The preview starts with the current original setting, and its result may change it.
        intent.putExtra("isOrigin", isOrigin);
        startActivityForResult(intent, REQUEST_PREVIEW);
    }

    /**
     * 单选且要裁剪时先进裁剪页，否则直接返回已选。
     */
    private void complete() {
        if (manager.getSelectedCount() == 0) {
            return;
        }
        // Cropping applies only to a single, non-video pick.
        if (manager.isEnableCrop() && manager.isSingleSelect() && !manager.getSelectedImages().get(0).isVideo()) {
            startActivityForResult(new Intent(this, ImageCropActivity.class), REQUEST_CROP);
            return;
        }
        Intent data = new Intent();
        data.putExtra("extra_result_items", new ArrayList<>(manager.getSelectedImages()));
        data.putExtra("isOrigin", isOrigin);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PREVIEW) {
            if (data != null) {
                // Keeps the previous value when the preview sent none.
                isOrigin = data.getBooleanExtra("isOrigin", isOrigin);
            }
            if (resultCode == RESULT_OK) {
                // RESULT_OK from the preview completes this page with the current selection.
                complete();
            } else {
                // Otherwise badges and buttons are redrawn from the manager's current selection.
                adapter.notifyDataSetChanged();
                refreshButtons();
            }
        } else if ((requestCode == REQUEST_CROP || requestCode == FooterHolder.REQUEST_TAKE) && resultCode == RESULT_OK) {
            // 裁剪和拍照的结果原样返回
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onSelectionChanged(MediaFile media, boolean isSelect) {
        refreshButtons();
    }

    private void refreshButtons() {
        int count = manager.getSelectedCount();
        // Two items with a limit of 9 show the complete label followed by "(2/9)". With nothing
        // selected only the label shows and the button is disabled.
        okButton.setText(count > 0 ? getString(R.string.complete) + "(" + count + "/" + manager.getMaxCount() + ")"
                : getString(R.string.complete));
        okButton.setEnabled(count > 0);
        previewButton.setEnabled(count > 0 && manager.isPreviewEnabled());
        // Preview is also disabled when the options turn it off, and it is hidden entirely in
        // single mode.
        previewButton.setVisibility(manager.isMultiSelect() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void releaseOnPause() {
    }

    @Override
    public void releaseOnDestroy() {
        manager.removeListener(this);
        manager.getImageLoader().clearMemory2();
    }
}
