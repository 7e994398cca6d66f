// Stand-in for the PhotoView library's tap callback (not served by any registry): told of a tap on
// the image, with x and y as fractions (0..1) of the image's shown width and height.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
