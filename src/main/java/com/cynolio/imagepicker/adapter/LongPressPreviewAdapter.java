/*
 * Builds one preview pager page per media file. The image loads through the shared ImageLoader at
 * the view's own size, and the progress spinner hides when loading ends either way. Taps are
 * forwarded to the listener at once. The long-press handler is attached only after the image has
 * loaded, so a page that is still loading, or that failed, never calls onLongPress.
 */
package com.cynolio.imagepicker.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.cynolio.media.R;
import com.cynolio.model.MediaFile;

import java.util.ArrayList;

/**
 *  有长按功能的适配器
 */
public class LongPressPreviewAdapter extends PreviewPagerAdapter {

    private int previewWidth;
    private int previewHeight;


    /**
     * previewWidth and previewHeight are kept; a page loads at its view's size, with no
     * placeholder or error image.
     */
    public LongPressPreviewAdapter(Activity activity,
                                   ArrayList<MediaFile> items,
                                   int previewWidth,
                                   int previewHeight) {

        super(activity, items);

        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
    }

    /**
     * The handler reads listener at press time, so a listener set after the page loaded still
     * receives the press.
     */
    private void setLongClickHandler(final PhotoView pv, final String path) {

        pv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener != null) {
                    listener.onLongPress(pv, path);
                }
                // Returning true consumes the long press.
                return true;
            }
        });
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = LayoutInflater.from(container.getContext());

        View view = inflater.inflate(R.layout.adapter_preview_item, container, false);

        final PhotoView imageView = (PhotoView) view.findViewById(R.id.pv_preview);


        final View loading = (View) view.findViewById(R.id.pb_loading);


        // The pager only asks for positions below getCount, so this index lies within items.
        final MediaFile item = items.get(position);


        //加载图片
        com.cynolio.ImageLoader.loadWithCallback(imageView, item,
                new com.cynolio.ImageLoader.LoadStateListener() {

                    // Only a successful load wires the long press, passing the item's file path.
                    @Override
                    public void onLoaded() {
                        loading.setVisibility(View.GONE);
                        setLongClickHandler(imageView, item.getFilePath());
                    }

                    @Override
                    public void onFailed() {
                        loading.setVisibility(View.GONE);
                    }
                }, 0, 0);

        imageView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                if (listener != null) {
                    listener.onTap(view, x, y);
                }
            }
        });

        // The page is added to the container and returned as its own key object, which
        // isViewFromObject in the base class matches by identity.
        container.addView(view);


        return view;

    }



}
