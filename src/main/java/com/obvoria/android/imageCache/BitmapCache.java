/*
 * Memory cache for Volley's ImageLoader, keyed by the string the loader passes and bounded to 8
 * MiB of pixel data.
 */
package com.obvoria.android.imageCache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * 类描述：Volley图片内存缓存
 */
public class BitmapCache implements ImageCache {
	private LruCache<String, Bitmap> cache;

	public BitmapCache() {
		cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Measured in bytes so it matches the 8 * 1024 * 1024 limit; for example, a 100 by
				// 100 ARGB_8888 bitmap counts as 400 * 100 = 40000.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
