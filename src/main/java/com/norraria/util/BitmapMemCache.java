/*
 * Bitmap LRU cache whose limit is an eighth of the maximum heap, counted in bytes; for example, a
 * 256 MB heap allows 32 MB.
 */
package com.norraria.util;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapMemCache extends LruCache<String, Bitmap> {

	public BitmapMemCache() {
		super((int) (Runtime.getRuntime().maxMemory() / 8));
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return value.getByteCount();
	}
}
