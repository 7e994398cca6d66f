/*
 * Builds preview pager pages without long press. Each page loads its media file through the
 * manager's ImageLoader at the screen size the base class measured, and forwards photo taps to the
 * listener. The loading spinner is hidden only on success; after a failure it keeps showing.
 */
package com.cynolio.imagepicker.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.cynolio.imagepicker.ImagePickerManager;
import com.cynolio.imagepicker.loader.ImageLoader;
import com.cynolio.media.R;
import com.cynolio.model.MediaFile;

import java.util.ArrayList;

/**
 *  无长按功能的适配器
 */
public class SimplePreviewAdapter extends PreviewPagerAdapter {


    public SimplePreviewAdapter(Activity activity, ArrayList<MediaFile> items) {
        super(activity, items);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = LayoutInflater.from(container.getContext());

        View view = inflater.inflate(R.layout.adapter_preview_item, container, false);

        PhotoView imageView = (PhotoView) view.findViewById(R.id.pv_preview);

        final View loading = (View) view.findViewById(R.id.pb_loading);

        final MediaFile item = items.get(position);


        //加载图片
        ImageLoader loader = ImagePickerManager.getInstance().getImageLoader();

        // Requests the image at the screen width and height captured in the base constructor.
        loader.displayWithCallback(activity, item.getFilePath(),
                imageView, getScreenWidth(), getScreenHeight(), new com.cynolio.ImageLoader.LoadStateListener() {
                    @Override
                    public void onLoaded() {
                        loading.setVisibility(View.GONE);
                    }

                    // A failed load leaves the spinner visible, since only onLoaded hides it.
                    @Override
                    public void onFailed() {
                    }
                });


        imageView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                // listener is read at tap time, so it can be set after the page was created.
                if (listener != null) {
                    listener.onTap(view, x, y);
                }
            }
        });

        // The page is its own key object, matched by identity in isViewFromObject.
        container.addView(view);

        return view;
    }

}
