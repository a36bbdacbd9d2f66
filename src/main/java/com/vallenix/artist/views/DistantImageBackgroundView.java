/*
 * When a remote image finishes loading, posts an update to the application handler that shows it
 * over a photo background resource, or the default image when the loaded image is null.
 */
package com.vallenix.artist.views;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.vallenix.artist.YalaApplication;

import fm.elissa.R;

public class DistantImageBackgroundView extends DistantImageView {
	
	/* Constructor */
	public DistantImageBackgroundView(Context context) {
		super(context);
	}
	
	/* Overridden */
	@Override 
	public void onImageLoaded(final Drawable image, final String url) {
		
		// Drops results for a URL other than the one currently assigned, compared ignoring case.
		if (this.url == null || !this.url.equalsIgnoreCase(url)) {
			return;
		}
		
		final DistantImageBackgroundView view = this;
		YalaApplication.getHandler().post(new Runnable() {
			
			/* Overridden */
			@Override
			public void run() {
				if (image != null) {
					
					if (!isReflectionEnabled()) {
						view.setImageDrawable(image);
						view.setBackgroundResource(R.drawable.bg_photo_diapo);
					}
					
				} else {
					
					view.setImageDrawable(defaultImage);
				}
			}
		}); 
	}	
}
