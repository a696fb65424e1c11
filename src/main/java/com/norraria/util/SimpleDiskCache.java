/*
 * Disk cache of downloaded data, keyed by the MD5 of the URL and read back as decoded bitmaps.
 */
package com.norraria.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jakewharton.disklrucache.DiskLruCache;
import com.norraria.lib.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SimpleDiskCache {

	private final DiskLruCache mCache;

	private SimpleDiskCache(DiskLruCache cache) {
		mCache = cache;
	}

	public static SimpleDiskCache open(File dir, int appVersion, long maxSize) throws IOException {
		// One value per entry, always at index 0.
		return new SimpleDiskCache(DiskLruCache.open(dir, appVersion, 1, maxSize));
	}

	public BitmapEntry getBitmap(String url) throws IOException {
		DiskLruCache.Snapshot snapshot = mCache.get(Utils.md5(url));
		// A missing entry and bytes that BitmapFactory cannot decode both return null; the
		// snapshot is closed either way.
		if (snapshot == null) return null;
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(snapshot.getInputStream(0));
			return bitmap == null ? null : new BitmapEntry(bitmap);
		} finally {
			snapshot.close();
		}
	}

	public void put(String url, InputStream in) throws IOException {
		DiskLruCache.Editor editor = mCache.edit(Utils.md5(url));
		// edit returns null while another edit of that key is open, and the data is then skipped.
		if (editor == null) return;
		try {
			OutputStream out = editor.newOutputStream(0);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) out.write(buf, 0, n);
			out.close();
			editor.commit();
		} catch (IOException e) {
			// A failed copy aborts the edit so no partial entry is committed, then rethrows; the
			// input stream is left open for the caller.
			editor.abort();
			throw e;
		}
	}

	public void remove(String url) {
		try {
			mCache.remove(Utils.md5(url));
		} catch (IOException e) {
			ALog.out(e.toString());
		}
	}

	public static class BitmapEntry {

		private final Bitmap mBitmap;

		BitmapEntry(Bitmap bitmap) {
			mBitmap = bitmap;
		}

		public Bitmap getBitmap() {
			return mBitmap;
		}
	}
}
