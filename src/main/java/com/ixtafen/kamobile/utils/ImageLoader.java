package com.ixtafen.kamobile.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ixtafen.kamobile.network.HTTPHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from their URLs off the UI thread and sets them on image views. Loaded images are
 * kept in memory, so a URL is fetched once.
 */
public class ImageLoader {
	private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private static final ExecutorService executor = Executors.newFixedThreadPool(2);

	/**
	 * Built in activity constructors, before the context is attached, so the context is not used
	 * here.
	 */
	public ImageLoader(Context context) {
	}

	/**
	 * A URL that cannot be loaded leaves the view as it is.
	 */
	public void DisplayImage(final String url, final Activity activity, final ImageView imageView) {
		if (Utils.isNullOrEmpty(url)) {
			return;
		}
		Bitmap cached = cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = HTTPHelper.downloadBitmap(url);
				if (bitmap != null) {
					cache.put(url, bitmap);
					activity.runOnUiThread(new Runnable() {
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				}
			}
		});
	}
}
