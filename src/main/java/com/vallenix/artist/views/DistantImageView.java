package com.vallenix.artist.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.vallenix.artist.YalaApplication;
import com.vallenix.artist.utils.ImageCache;

/**
 * An image view that shows its default image, loads the image of its URL off the main thread
 * through ImageCache, and shows it when it arrives; a failed load leaves the default image.
 */
public class DistantImageView extends ImageView {

	protected String url;

	protected Drawable defaultImage;

	/**
	 * Built from code, this view has no default image until setDefaultImage is called.
	 */
	public DistantImageView(Context context) {
		super(context);
	}

	public DistantImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout's image is the default one.
		defaultImage = getDrawable();
	}

	public void setDefaultImage(Drawable defaultImage) {
		this.defaultImage = defaultImage;
		setImageDrawable(defaultImage);
	}

	/**
	 * An image kept in memory shows at once, so rebinding a list row, which lists do on every
	 * layout, does not start a load whose arrival would lay the list out again.
	 */
	public void setUrl(final String url) {
		this.url = url;
		// Accepts a null URL and gives null for it.
		Bitmap cached = ImageCache.getInstance().getCachedImage(url);
		if (cached != null) {
			setImageDrawable(new BitmapDrawable(getResources(), cached));
			return;
		}
		setImageDrawable(defaultImage);
		// A null URL leaves the default image showing and starts no load.
		if (url == null) {
			return;
		}
		// The application context, so the loading thread does not hold on to the activity.
		final Context context = getContext().getApplicationContext();
		// One thread per load; ImageCache's lock makes the threads take turns.
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = ImageCache.getInstance().getImageByUrl(context, url);
				// Null is passed on so that the default image is shown again.
				onImageLoaded(bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null, url);
			}
		}.start();
	}

	/**
	 * This view draws no reflection under its image.
	 */
	boolean isReflectionEnabled() {
		return false;
	}

	/**
	 * Called on the loading thread when the image of url is loaded, with null when it could not
	 * be. Results for a URL that is no longer the current one are dropped.
	 */
	public void onImageLoaded(final Drawable image, final String url) {
		// This first check runs on the loading thread and drops stale results before anything is
		// posted.
		if (this.url == null || !this.url.equals(url)) {
			return;
		}
		// Views may be changed only on the main thread.
		YalaApplication.getHandler().post(new Runnable() {
			@Override
			public void run() {
				// Checked again on the main thread, because setUrl may have run since the first
				// check.
				if (url.equals(DistantImageView.this.url)) {
					setImageDrawable(image != null ? image : defaultImage);
				}
			}
		});
	}
}
