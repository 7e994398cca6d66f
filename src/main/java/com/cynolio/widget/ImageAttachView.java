/*
 * A single-image attachment slot. Tapping the pick area asks the provider's activity to show a
 * camera or album sheet. That activity must forward its results to onPickResult, which sets the
 * first picked file. The current path is published through LiveData. reset clears it and hides the
 * preview and remove icon. Without a provider, taps do nothing.
 */
package com.cynolio.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.lifecycle.MutableLiveData;

import com.cynolio.ImageLauncher;
import com.cynolio.ImageLoader;
import com.cynolio.R;
import com.cynolio.common.adpter.EmptyItemListener;
import com.cynolio.common.dialog.ActionSheetDialog;
import com.cynolio.imagepicker.ImagePickerManager;
import com.cynolio.imagepicker.factory.ImageLoaderFactory;
import com.cynolio.imagepicker.factory.PickerOptions;
import com.cynolio.imagepicker.ui.ImageTakeActivity;
import com.cynolio.model.MediaFile;

import java.util.ArrayList;

public class ImageAttachView extends RelativeLayout {
    /**
     * Holds the shown path, or null when no image is attached; getPicked exposes it for observers.
     */
    private MutableLiveData<String> pickedPath;
    private View removeIcon;
    private ImageView addIcon;
    private PickActivityProvider provider;

    public ImageAttachView(Context context) {
        super(context);
        init();
    }

    public ImageAttachView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageAttachView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ImageAttachView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        pickedPath = new MutableLiveData<>();
        LayoutInflater.from(getContext()).inflate(R.layout.widget_image_attach, this, true);
        removeIcon = findViewById(R.id.remove_icon);
        addIcon = findViewById(R.id.add_icon);
        removeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                reset();
            }
        });

        findViewById(R.id.img_pick).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (provider == null)
                    return;

                showPickMenu(provider.getPickActivity());
            }
        });

        addIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Starts empty: icons hidden and the LiveData value null.
        reset();
    }

    public void setProvider(PickActivityProvider provider) {
        this.provider = provider;
    }

    private void reset() {
        removeIcon.setVisibility(GONE);
        addIcon.setVisibility(GONE);
        // setValue must run on the main thread, which holds for click handlers and setImage calls
        // from UI code.
        pickedPath.setValue(null);
    }

    public void setImage(String path) {
        if (TextUtils.isEmpty(path)) {
            reset();
            return;
        }

        pickedPath.setValue(path);

        removeIcon.setVisibility(VISIBLE);
        addIcon.setVisibility(VISIBLE);

        // "http" (which also prefixes "https") selects a remote load; anything else is treated as
        // a local file and loaded cropped.
        if (path.startsWith("http"))
            ImageLoader.loadImage(addIcon, path);
        else
            ImageLoader.loadCropped(addIcon, path);
    }

    public void onPickResult(int requestCode, int resultCode, Intent data) {
        // 20 is the album request and 21 the camera request, the codes used in launchAlbum and
        // launchCamera.
        if (requestCode != 20 && requestCode != 21)
            return;

        handleResult(data);
    }

    private void handleResult(Intent data) {
        if (data == null)
            return;

        // The picker returns a serialized list of MediaFile; only the first is used, matching the
        // select limit of 1.
        ArrayList<MediaFile> selects = (ArrayList<MediaFile>) data.getSerializableExtra("extra_result_items");
        if (selects == null || selects.isEmpty()) {
            return;
        }
        MediaFile image = selects.get(0);
        setImage(image.getFilePath());
    }

    private void showPickMenu(final Activity activity) {
        final ActionSheetDialog dialog = new ActionSheetDialog(activity);
        // Items are dispatched by their type, 1 or 2, in onActionSelected rather than by list
        // position.
        dialog.addItem(1, activity.getString(R.string.take));
        dialog.addItem(2, activity.getString(R.string.select_from_album));
        dialog.setItemClickListener(new EmptyItemListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                ActionSheetDialog.ActionSheetItem sheetItem = (ActionSheetDialog.ActionSheetItem) item;
                onActionSelected(view, position, sheetItem);
            }

            public void onActionSelected(View v, int position, ActionSheetDialog.ActionSheetItem item) {
                // The sheet is dismissed before the picker activity starts.
                dialog.dismiss();
                switch (item.type) {
                    case 1:
                        launchCamera(activity);
                        break;
                    case 2:
                        launchAlbum(activity);
                        break;
                    default:
                        break;
                }
            }
        });

        dialog.show();
    }

    public MutableLiveData<String> getPicked() {
        return pickedPath;
    }

    private void launchCamera(Activity activity) {
        PickerOptions options = ImageLoaderFactory.create();
        options.setMediaType(PickerOptions.MediaType.Image)
                .setShowCamera(true)
                .setMultiMode(false)
                .setSelectLimit(1)
                .setCrop(false);

        // Options go to the shared ImagePickerManager before ImageTakeActivity starts, which is
        // how that activity receives them.
        ImagePickerManager.getInstance().setConfig(options);
        activity.startActivityForResult(new Intent(activity, ImageTakeActivity.class), 21);
    }

    /**
     * Protected, so a subclass can change how the album is launched; it must still use request
     * code 20.
     */
    protected void launchAlbum(Activity activity) {
        PickerOptions options = ImageLoaderFactory.create().setCrop(false);
        options.setMediaType(PickerOptions.MediaType.Image)
                .setMultiMode(false)
                .setSelectLimit(1)
                .setShowCamera(false);

        ImageLauncher.startImageGrid(activity, 20, options);
    }

    /**
     * Supplies the activity that starts the picker and so receives its result.
     */
    public interface PickActivityProvider {
        Activity getPickActivity();
    }
}
