/*
 * Loads local image files into views through Glide, and also fetches files without a view, cancels
 * a view's pending load and empties Glide's memory cache. Every load turns the path into a file
 * Uri and caches everything on disk. The display method shows a 4dp rounded, center-cropped
 * thumbnail with a placeholder. The displayWithCallback and download methods use no placeholder
 * and software bitmaps, and report success to an optional LoadStateListener. Failures reach no
 * listener.
 */
package com.cynolio.imagepicker.loader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.cynolio.base.AppContextHolder;
import com.cynolio.base.util.DensityUtils;
import com.cynolio.media.R;

import java.io.File;

public class GlideImageLoader implements ImageLoader {

    @Override
    public void display(Context context, String path, ImageView imageView, int width, int height) {

        // The same drawable serves as placeholder and error image. CenterCrop runs before
        // RoundedCorners, so the corners are cut on the cropped square, and override makes Glide
        // decode at width by height instead of the view size.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.placeholder_normal_impl)
                .error(R.drawable.placeholder_normal_impl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transforms(new CenterCrop(), new RoundedCorners(DensityUtils.dpToPx(4.f)))
                .override(width, height)
                .dontAnimate();

        // The path is always wrapped as a local File, so a string that is already a URI or URL
        // would be read as a file path.
        Glide.with(context)
                .asDrawable()
                .apply(requestOptions)
                .load(Uri.fromFile(new File(path)))
                .into(imageView);
    }

    @Override
    public void displayWithCallback(Context context, String path,
                                    ImageView imageView, int width, int height, final com.cynolio.ImageLoader.LoadStateListener l) {
        // Zero means no placeholder or error drawable. Hardware bitmaps are ruled out because
        // Android does not allow their pixels to be read or drawn on a software canvas.
        RequestOptions requestOptions = new RequestOptions()
                .error(0)
                .placeholder(0)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .disallowHardwareConfig();
        Glide.with(context)
                .asDrawable()
                .apply(requestOptions)
                .load(Uri.fromFile(new File(path)))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide apply its normal failure handling to the
                        // target; the listener's onFailed is not called.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        if (l != null)
                            l.onLoaded();
                        // Glide calls this before handing the drawable to the target. Returning
                        // false then lets it set the drawable on imageView, so onLoaded runs just
                        // before the image appears.
                        return false;
                    }
                })
                .into(imageView);
    }

    @Override
    public void download(Context context, String path, final com.cynolio.ImageLoader.LoadStateListener l) {
        RequestOptions requestOptions = new RequestOptions()
                .error(0)
                .placeholder(0)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .disallowHardwareConfig();

        // asFile with submit fetches the file into Glide's cache without any view, and the
        // returned future is not kept.
        Glide.with(context)
                .asFile()
                .apply(requestOptions)
                .load(Uri.fromFile(new File(path)))
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                Target<File> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        if (l != null)
                            l.onLoaded();
                        // True marks the resource as handled, so the submit target receives
                        // nothing more.
                        return true;
                    }
                })
                .submit();
    }

    @Override
    public void clear2(View view) {
        // Cancels any pending request for this view and releases the resource it holds.
        Glide.with(view).clear(view);
    }

    @Override
    public void clearMemory2() {
        // Uses the application context, so the cache can be cleared without an Activity.
        Glide.get(AppContextHolder.getAppContext()).clearMemory();
    }
}
