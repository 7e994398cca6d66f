/*
 * Defines how the picker loads images into views, with or without a completion callback, fetches
 * files, clears a view and empties memory caches; it extends Serializable.
 */
package com.cynolio.imagepicker.loader;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;


import java.io.Serializable;

public interface ImageLoader extends Serializable {
    void clearMemory2();

    void display(Context context, String path, ImageView imageView, int width, int height);

    void displayWithCallback(Context context, String path, ImageView imageView, int width, int height, com.cynolio.ImageLoader.LoadStateListener l);

    void download(Context context, String path, com.cynolio.ImageLoader.LoadStateListener l);

    void clear2(View view);
}
