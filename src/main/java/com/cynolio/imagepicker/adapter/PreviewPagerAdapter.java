/*
 * Shared base of the preview pagers. It holds the activity, the media list and the screen size
 * captured at construction, and handles page removal and page identity. Each page is its inflated
 * view: subclasses add it in instantiateItem and return it as the key. getItemPosition always
 * answers POSITION_NONE, so after setItems and notifyDataSetChanged the ViewPager destroys and
 * rebuilds every page.
 */
package com.cynolio.imagepicker.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.github.chrisbanes.photoview.PhotoView;
import com.cynolio.imagepicker.ImageFileUtils;
import com.cynolio.imagepicker.ImagePickerManager;
import com.cynolio.imagepicker.loader.ImageLoader;
import com.cynolio.model.MediaFile;

import java.util.ArrayList;

public abstract class PreviewPagerAdapter extends PagerAdapter {

    public interface PreviewListener {
        void onTap(View v, float x, float y);

        void onLongPress(PhotoView view, String path);
    }

    protected Activity activity;

    protected ArrayList<MediaFile> items;

    private int screenWidth;

    private int screenHeight;

    /**
     * Subclasses read this at tap or press time; when it is null, events are dropped.
     */
    public PreviewListener listener;


    public PreviewPagerAdapter(Activity activity, ArrayList<MediaFile> items) {

        this.activity = activity;
        this.items = items;

        // Screen size is measured once here and is not updated afterwards.
        DisplayMetrics dm = ImageFileUtils.getDisplayMetrics2(activity);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

    }

    protected int getScreenWidth() {
        return screenWidth;
    }

    protected int getScreenHeight() {
        return screenHeight;
    }

    public void setItems(ArrayList<MediaFile> items) {
        this.items = items;
    }

    public void setListener(PreviewListener mPreviewListener) {
        this.listener = mPreviewListener;
    }

    @Override
    public int getCount() {
        // items must be non-null; after setItems(null) this throws.
        return items.size();
    }


    //销毁页面
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Pages are the views returned by instantiateItem, so the loader's clear2 runs on the page
        // before it is taken out of the container.
        if (object instanceof View) {

            ImageLoader loader = ImagePickerManager.getInstance().getImageLoader();

            View view = (View) object;

            loader.clear2(view);


            container.removeView(view);

        }

    }

    @Override
    public int getItemPosition(Object object) {

        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
