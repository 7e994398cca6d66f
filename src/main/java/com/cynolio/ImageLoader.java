/*
 * Static helpers around Glide that load images into ImageViews or fetch Bitmaps and files. Several
 * URL loads skip Glide and show the placeholder directly when the URL is null or empty. Each view
 * load builds RequestOptions (placeholder, error image, disk cache strategy, crop or rounding) and
 * then calls Glide.with(context)…into(view); local paths go through loadLocalFile as file Uris.
 * getBitmapSized and compressBitmap block on Glide's future and return null on any failure; Glide
 * rejects that blocking get on the main thread, and here that also shows up as null.
 */
package com.cynolio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.cynolio.base.AppContextHolder;
import com.cynolio.base.util.DensityUtils;
import com.cynolio.imagepicker.ImageFileUtils;
import com.cynolio.media.R;
import com.cynolio.model.MediaFile;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ImageLoader {

	/**
	 * Uses the normal placeholder for both loading and error, with animation turned off.
	 */
	public static void loadImage(ImageView imageView, String url) {
		loadImageWithPlaceholder(imageView, url, R.drawable.placeholder_normal_impl, false);
	}

	public static void loadImageWithPlaceholder(ImageView imageView, String url, @DrawableRes int placeholder, boolean animate) {
		// A null or empty URL shows the placeholder and starts no request.
		if (showPlaceholderIfEmpty(imageView, url, placeholder)) { return; }

		// ALL keeps both the downloaded data and the decoded result in the disk cache.
		RequestOptions options = new RequestOptions().error(placeholder).placeholder(placeholder).diskCacheStrategy(DiskCacheStrategy.ALL);
		if (!animate) {
			// dontAnimate changes this unlocked RequestOptions in place, so its return value can
			// be ignored; the same holds for the later placeholder, error and
			// disallowHardwareConfig calls.
			options.dontAnimate();
		}

		Glide.with(imageView.getContext()).asDrawable().apply(options).load(url).into(imageView);
	}


	/**
	 * Like loadImageWithPlaceholder with centerCrop added, and reports the outcome to a listener
	 * that may be null.
	 */
	public static void loadImageWithListener(final ImageView imageView, String url, @DrawableRes int placeholder, final LoadStateListener listener, boolean animate) {
		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(placeholder);
			return;
		}

		RequestOptions options = new RequestOptions().error(placeholder).placeholder(placeholder).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL);
		if (!animate) {
			options.dontAnimate();
		}

		Glide.with(imageView.getContext()).asDrawable().apply(options).load(url).listener(new RequestListener<Drawable>() {
			@Override
			public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

				if (listener != null) { listener.onFailed(); }
				// Returning false lets Glide continue as normal, setting the error image on
				// failure or the drawable on success.
				return false;
			}

			@Override
			public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
										   boolean isFirstResource) {
				if (listener != null) { listener.onLoaded(); }
				return false;
			}
		}).into(imageView);
	}


	/**
	 * Loads a bitmap fitted to the screen width and passes it to the callback as well as setting
	 * it on the view; failures show the error placeholder but are not reported to the callback.
	 */
	public static void loadBitmapWithCallback(ImageView imageView, String url, BitmapLoadCallback callback) {
		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(R.drawable.placeholder_normal_impl);
			return;
		}

		// override with one value sets both bounds: on a 1080 px wide screen the image is fitted
		// into 1080 × 1080, so a 2160 × 1080 source becomes 1080 × 540.
		RequestOptions options = new RequestOptions().error(R.drawable.placeholder_normal_impl)
				.placeholder(R.drawable.placeholder_normal_impl)
				.fitCenter()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.override(DensityUtils.getScreenWidth(imageView.getContext()))
				.dontAnimate();

		Glide.with(imageView.getContext()).asBitmap().apply(options).load(url).listener(new RequestListener<Bitmap>() {
			@Override
			public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

				return false;
			}

			@Override
			public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
				if (callback != null) { callback.onLoadSuccess(resource); }
				return false;
			}
		}).into(imageView);
	}


	public static void loadAvatar(ImageView avatarView, String url) {
		// Uses the default avatar for both loading and error, with hardware bitmaps left allowed.
		loadAvatarImpl(avatarView, url, R.drawable.avatar_default, R.drawable.avatar_default, false);
	}

	private static void loadAvatarImpl(ImageView avatarView, String url, int placeholder, int error, boolean disableHardwareBitmaps) {
		if (showPlaceholderIfEmpty(avatarView, url, placeholder)) { return; }

		Context context = avatarView.getContext();
		// Circular result cached in memory and on disk, with no animation.
		RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
				.skipMemoryCache(false)
				.centerCrop()
				.circleCrop()
				.dontAnimate()
				.placeholder(placeholder)
				.error(error);
		if (disableHardwareBitmaps) {
			// Keeps the decoded bitmap out of hardware memory when the caller passes true.
			options.disallowHardwareConfig();
		}

		Glide.with(context).asDrawable().apply(options).load(url).into(avatarView);
	}


	public static void loadRoundedImage(ImageView imageView, String url) {
		// Corners are rounded by 4 dp, with the rounded placeholder used for both loading and
		// error.
		loadTransformed(imageView, url, 4, R.drawable.placeholder_round_4_impl, R.drawable.placeholder_round_4_impl);
	}

	public static void loadTransformed(ImageView imageView, String url, Integer roundRadiusDp, int placeholder,
			int errorPlaceholder) {
		if (showPlaceholderIfEmpty(imageView, url, placeholder)) { return; }

		final Context context = imageView.getContext();
		// A null radius falls back to 4 dp; a radius of 8 becomes RoundedCorners(dpToPx(8)).
		final Transformation<Bitmap> transformation = (roundRadiusDp == null) ? defaultTransformation() : roundedTransformation(roundRadiusDp);
		// CenterCrop runs before the rounding, so the corners are rounded on the cropped image; in
		// the other order the crop could cut the rounded corners off.
		final RequestOptions options = new RequestOptions().transforms(new CenterCrop(), transformation)
				.placeholder(placeholder)
				.error(errorPlaceholder);

		Glide.with(context).asDrawable().apply(options).load(url).into(imageView);
	}

	/**
	 * Returns true when it has already handled an empty URL, telling the caller to stop.
	 */
	private static boolean showPlaceholderIfEmpty(ImageView imageView, String url, int placeholder) {
		if(TextUtils.isEmpty(url)){
			imageView.setImageResource(placeholder);
			return true;
		}

		return false;
	}

	/**
	 * Loads a drawable resource with the same crop and rounding as loadTransformed, but with no
	 * placeholder or error image.
	 */
	public static void loadResourceId(ImageView imageView, Integer resId, Integer roundRadiusDp) {
		final Context context = imageView.getContext();
		final Transformation<Bitmap> transformation = (roundRadiusDp == null) ? defaultTransformation() : roundedTransformation(roundRadiusDp);
		final RequestOptions options =new RequestOptions().transforms(new CenterCrop(), transformation);

		Glide.with(context).asDrawable().apply(options).load(resId).into(imageView);
	}


	public static Bitmap getBitmap(String url) {
		// SIZE_ORIGINAL asks Glide for the image at its full decoded size.
		return getBitmapSized(url, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
	}

	public static Bitmap getBitmapSized(String url, int width, int height) {
		try {
			// RESOURCE caches only the decoded, fitted result on disk, not the source data.
			RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).fitCenter();

			// into(width, height) returns a future, and get() blocks the calling thread until the
			// bitmap is ready or fails.
			return Glide.with(AppContextHolder.getAppContext()).asBitmap().apply(options).load(url).into(width, height).get();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Encodes the bitmap to PNG bytes, where the quality of 100 is ignored because PNG is
	 * lossless, then has Glide decode them fitted into width × height: a 2000 × 1000 bitmap with
	 * 500 × 500 comes back as 500 × 250.
	 */
	public static Bitmap compressBitmap(Bitmap bitmap, int width, int height) {
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
			byte[] byteArray = byteArrayOutputStream.toByteArray();

			RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).fitCenter();
			return Glide.with(AppContextHolder.getAppContext()).asBitmap().apply(options).load(byteArray).into(width, height).get();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A null transform means CenterCrop only.
	 */
	public static void loadCropped(ImageView imageView, String path) {
		loadWithTransform(imageView, path, null);
	}

	/**
	 * Rounds corners by the 4 dp default and uses the caller's placeholder.
	 */
	public static void loadRounded(ImageView imageView, String path, int placeholder) {
		Transformation<Bitmap> rounded = defaultTransformation();
		loadLocalFile(imageView, path, rounded, placeholder);
	}

	public static void loadCircle(ImageView imageView, String path) {
		loadWithTransform(imageView, path, new CircleCrop());
	}

	public static void loadRoundedDefault(ImageView imageView, String path) {
		loadWithTransform(imageView, path, defaultTransformation());
	}

	private static void loadWithTransform(ImageView imageView, String path, Transformation<Bitmap> transform) {
		loadLocalFile(imageView, path, transform, R.drawable.placeholder_normal_impl);
	}

	/**
	 * The shared 4 dp corner radius.
	 */
	private static Transformation<Bitmap> defaultTransformation() {
		return roundedTransformation(4);
	}

	private static Transformation<Bitmap> roundedTransformation(int roundDp) {
		return new RoundedCorners(DensityUtils.dpToPx(roundDp));
	}

	/**
	 * Turns the path into a file Uri; a null path throws NullPointerException from the File
	 * constructor before any request starts.
	 */
	private static void loadLocalFile(ImageView imageView, String path, Transformation<Bitmap> transform, int placeholder) {
		final Context context = imageView.getContext();
		RequestOptions options = new RequestOptions().error(placeholder).placeholder(placeholder).diskCacheStrategy(DiskCacheStrategy.RESOURCE);
		// With a transform, CenterCrop runs first and the transform second; without one, only
		// CenterCrop is applied.
		options = (transform != null) ? options.transforms(new CenterCrop(), transform) : options.transform(new CenterCrop());

		Glide.with(context).asDrawable().apply(options).load(Uri.fromFile(new File(path))).into(imageView);
	}

	/**
	 * Loads a local file without any crop or rounding.
	 */
	public static void loadLocalFileImage(ImageView imageView, String path) {
		final Context context = imageView.getContext();
		RequestOptions options = new RequestOptions().error(R.drawable.placeholder_normal_impl)
				.placeholder(R.drawable.placeholder_normal_impl)
				.diskCacheStrategy(DiskCacheStrategy.RESOURCE);

		Glide.with(context).asDrawable().apply(options).load(Uri.fromFile(new File(path))).into(imageView);
	}

	/**
	 * Downloads the URL into Glide's disk cache and passes the resulting file to
	 * ImageFileUtils.saveImageFile.
	 */
	public static void preload(Context context, String url) {
		Glide.with(context).load(url).downloadOnly(new SimpleTarget<File>() {
			@Override
			public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
				onFileReady(resource, transition);
			}

			public void onFileReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
				ImageFileUtils.saveImageFile(context, resource);
			}
		});
	}

	/**
	 * The caller's target receives the downloaded file.
	 */
	public static void downloadInto(Context context, String url, SimpleTarget<File> target) {
		Glide.with(context).load(url).downloadOnly(target);
	}

	public static void loadVideoThumb(ImageView imageView, Uri uri) {
		// A null Uri is ignored; otherwise its path is loaded as a local file with the video
		// placeholder and CenterCrop.
		if (uri == null) { return; }

		String path = uri.getPath();
		loadLocalFile(imageView, path, null, R.drawable.placeholder_video_impl);
	}

	/**
	 * No empty-URL check here, so a null or empty URL goes to Glide, which shows the error image.
	 */
	public static void loadGif(ImageView imageView, String url, int placeholder, int error) {
		final Context context = imageView.getContext();
		final RequestOptions options = new RequestOptions().placeholder(placeholder).error(error);

		Glide.with(context).asGif().apply(options).load(url).into(imageView);
	}

	public static void loadVideoCover(ImageView imageView, String url) {
		// An empty URL returns and leaves the view showing whatever it already had.
		if(TextUtils.isEmpty(url)){
			return;
		}
		final Context context = imageView.getContext();
		final RequestOptions options = new RequestOptions().error(R.drawable.placeholder_video_impl)
				.placeholder(R.drawable.placeholder_video_impl)
				.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
				.centerCrop();

		Glide.with(context).asDrawable().apply(options).load(url).into(imageView);
	}

	/**
	 * Loads the media file's path while skipping the memory cache and keeping only the source data
	 * on disk.
	 */
	public static void loadWithCallback(ImageView imageView, MediaFile mediaFile, LoadStateListener listener, int placeholder, int error) {
		final Context context = imageView.getContext();

		RequestOptions options = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.DATA);
		// A value of 0 means no placeholder, and likewise no error image below.
		if (placeholder != 0) {
			options.placeholder(placeholder);
		}

		if (error != 0) {
			options.error(error);
		}

		Glide.with(context).asDrawable().apply(options).load(mediaFile.getFilePath()).listener(new RequestListener<Drawable>() {
			@Override
			public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

				if (listener != null) { listener.onFailed(); }
				return false;
			}

			@Override
			public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
										   boolean isFirstResource) {
				if (listener != null) { listener.onLoaded(); }
				return false;
			}
		}).into(imageView);
	}

	/**
	 * Cancels any pending load on the view and releases the resource Glide loaded into it.
	 */
	public static void clearRequest(View target) {
		Glide.with(target).clear(target);
	}

	/**
	 * Glide requires this call on the main thread.
	 */
	public static void clearMemoryCache() {
		Glide.get(AppContextHolder.getAppContext()).clearMemory();
	}

	/**
	 * Receives the result of loadImageWithListener and loadWithCallback; exactly one method is
	 * called per finished request.
	 */
	public interface LoadStateListener {

		void onLoaded();

		void onFailed();
	}

	/**
	 * Receives the bitmap from loadBitmapWithCallback on success only.
	 */
	public interface BitmapLoadCallback {

		void onLoadSuccess(Bitmap bitmap);
	}
}
