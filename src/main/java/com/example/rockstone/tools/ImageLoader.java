/*
 * DisplayImage records which URL each view wants. It then either sets a cached bitmap at once, or
 * sets the placeholder and starts a thread to download and decode the URL. The thread stores the
 * bitmap in the cache and posts to the main looper, where it is applied only if that view's latest
 * request is still the same URL. The view map has weak keys, so discarded views don't stay
 * reachable through it; the bitmap cache has no size limit.
 */
package com.example.rockstone.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows a placeholder at once, fetches the image on a background thread and sets it when the view
 * still asks for that URL. Fetched bitmaps stay in memory.
 */
public class ImageLoader {
	private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	// A recycled grid cell may ask for another URL before the first one arrives.
	private final Map<ImageView, String> wanted = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Bound to the main looper, so posted bitmaps are set on the UI thread.
	 */
	private final Handler handler;

	public ImageLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void DisplayImage(final String url, final ImageView imageView, int placeholder) {
		// Recorded before the cache check, so a cache hit also supersedes an older download still
		// pending for this view.
		wanted.put(imageView, url);
		Bitmap cached = cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(placeholder);
		// A new thread is started for each uncached call, so two requests for the same URL
		// download it twice.
		new Thread(new Runnable() {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// decodeStream gives null for data it can't decode; the placeholder then
					// stays, and nothing is cached.
					if (bitmap == null) {
						return;
					}
					cache.put(url, bitmap);
					handler.post(new Runnable() {
						public void run() {
							if (url.equals(wanted.get(imageView))) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
