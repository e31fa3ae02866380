/*
 * Serves icons from a static cache keyed by URL on the calling thread. On a miss it downloads on a
 * new thread, then posts the bitmap to the view on the UI thread.
 */
package com.lanveria.payment.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads a pay method's icon from its URL off the UI thread and keeps it for the next time.
 */
public class ImageLoader {
	/**
	 * Guarded by its own lock, since worker threads write it while the UI thread reads it. Entries
	 * are never removed.
	 */
	private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public static void loadImage(final Activity activity, final String url, final ImageView view) {
		Bitmap cached;
		synchronized (cache) {
			cached = cache.get(url);
		}
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		// Two calls for the same URL made before the first download finishes both download; the
		// later result overwrites the cache entry.
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// An image that can't be decoded is not cached, so the next call tries the
					// download again.
					if (bitmap == null) {
						return;
					}
					synchronized (cache) {
						cache.put(url, bitmap);
					}
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							view.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					BDebug.d("ImageLoader", "can't load " + url + ": " + e);
				}
			}
		}.start();
	}
}
