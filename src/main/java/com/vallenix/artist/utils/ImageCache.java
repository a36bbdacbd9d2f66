package com.vallenix.artist.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Images by URL, kept in memory and in the app's cache directory. getImageByUrl blocks while it
 * downloads, so it runs off the main thread.
 */
public class ImageCache {

	private static ImageCache instance = null;

	/**
	 * The limit is in pixel bytes, not entries. A 512x512 ARGB_8888 bitmap takes 1 MiB, so about
	 * four fit in 4 MiB.
	 */
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String url, Bitmap bitmap) {
			// Must be in the same unit as the limit above; returning 1 would count entries
			// instead.
			return bitmap.getByteCount();
		}
	};

	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	/**
	 * @return the image if it is kept in memory, else null; it never waits
	 */
	public Bitmap getCachedImage(String url) {
		return url != null ? memoryCache.get(url) : null;
	}

	/**
	 * Loads one image at a time, so an image asked for by several views is fetched once.
	 *
	 * @return the image, or null for a null URL or when it cannot be had
	 */
	public synchronized Bitmap getImageByUrl(Context context, String url) {
		if (url == null) {
			return null;
		}
		// Checked again under the lock, because another caller may have loaded this URL while this
		// one waited.
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		try {
			// The file name depends only on the URL, so a later run finds the download again
			// without the network.
			File file = new File(context.getCacheDir(), "image_" + Integer.toHexString(url.hashCode()));
			// An existing file is reused without any network access.
			if (!file.exists()) {
				InputStream is = new URL(url).openStream();
				FileOutputStream fos = new FileOutputStream(file);
				byte buf[] = new byte[1024 * 20];
				int numread;
				while ((numread = is.read(buf)) > 0) {
					fos.write(buf, 0, numread);
				}
				is.close();
				fos.close();
			}
			// A file that does not decode is deleted, so the next request downloads it again.
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitmap != null) {
				memoryCache.put(url, bitmap);
			} else {
				file.delete();
			}
		} catch (Exception e) {
			// Any network or file failure gives null.
			bitmap = null;
		}
		return bitmap;
	}
}
