/*
 * Loads images into ImageViews by checking an in-memory bitmap cache, then a disk cache shared by
 * all instances, then the network. load cancels any pending fetch for the view and shows a memory
 * hit at once. On a miss it shows a placeholder while a background ThumbnailTask checks disk and
 * network. That task's result is cached in memory, and is drawn only if the task is still the one
 * mapped to the view in mTaskMap.
 */
package com.norraria.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import com.norraria.util.NetworkDrawable.Source;
import com.norraria.util.SimpleDiskCache.BitmapEntry;
import com.squareup.okhttp.OkHttpClient;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import javax.net.ssl.SSLContext;

public class ThumbnailCache {

	private Context mContext;

	private BitmapMemCache mMemCache = new BitmapMemCache();
	
	/**
	 * Holds the latest fetch task started for each view; a finishing task is drawn only if it
	 * still matches this entry.
	 */
	private Map<ImageView, ThumbnailTask> mTaskMap;
	
	/**
	 * Static, so the first instance given a directory opens it and every later instance reuses it;
	 * it stays null if opening fails.
	 */
	private static SimpleDiskCache mDiskLruCache = null;

	public ThumbnailCache(Context context, File diskCache) {
		mContext = context;

		mTaskMap = new HashMap<ImageView, ThumbnailTask>();

	    if (mDiskLruCache == null && diskCache != null){
            try{
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
				// The size limit is 20 * 1024 * 1024 = 20,971,520 bytes, and the app's versionCode
				// is passed as the cache version.
				mDiskLruCache = SimpleDiskCache.open(diskCache, packageInfo.versionCode, 20 * 1024 * 1024);
	        } catch (IOException e) {
	        	// On failure the shared cache stays null, and lookups fall back to memory and
	        	// network only.
	        	e.printStackTrace();
	        } catch (PackageManager.NameNotFoundException e) {
	            e.printStackTrace();
	        }
	    }

	}

	public static ThumbnailCache open(Context context, File diskCachePath) {
		return new ThumbnailCache(context, diskCachePath);
	}

	/**
	 * Drops this URL from both the memory and disk caches, so the next load fetches it again.
	 */
	public void purge(String url) {
		ALog.out(url);
		mMemCache.remove(url);
		if (mDiskLruCache != null) {
			mDiskLruCache.remove(url);
		}
	}

	public void load(String url, int resId, ImageView iv) {
		// Cancelling first means a view reused for a new URL never receives the previous URL's
		// result.
		cancelExistingTask(iv);

		if(url!=null) {
			// Check memory cache
			Bitmap bmp = checkMemCache(url);
			if (bmp != null) {			
				NetworkDrawable.setBitmap(iv, mContext, bmp, Source.Memory, false, true);
				return;
			}

			// Otherwise, set placeholder and perform disk cache/network fetch
			NetworkDrawable.setPlaceholder(iv, resId, null);

			// Check disk cache / network
			performDiskOrNetworkFetch(url, iv);
		} else {
			NetworkDrawable.setPlaceholder(iv, resId, null);
		}
	}

	// Check in memory cache
	private Bitmap checkMemCache(String key) {
		return mMemCache.get(key);
	}

	// Check on disk cache or network and populate ImageView
	private boolean performDiskOrNetworkFetch(final String url, final ImageView iv) {
		final ThumbnailTask newTask = ThumbnailTask.createTask(iv);

		// These callbacks come from onPostExecute, which runs on the main thread, so the map is
		// read and changed there.
		newTask.setListener(new ThumbnailTask.ThumbnailTaskListener() {
			@Override
			public void taskCompleted(ImageView taskIv,	Bitmap bitmap, Source source) {
				if (bitmap != null) {			
					// The bitmap is cached even if this task was superseded, so a later load of
					// the same URL hits memory.
					mMemCache.put(url, bitmap);				
				}

				ThumbnailTask canonicalTask = mTaskMap.get(taskIv);	
				if (canonicalTask != null) {
					// This is an identity check: if load ran again for this view, the map holds a
					// newer task and this bitmap is not drawn.
					if (newTask == canonicalTask) {
						handleCompletedTask(taskIv, bitmap, source);				
					}
				}

				mTaskMap.remove(taskIv);
			}

			@Override
			public void taskCancelled(ImageView iv) {
				mTaskMap.remove(iv);
			}
		});

		mTaskMap.put(iv, newTask);

		// From Honeycomb on, the thread pool executor is chosen explicitly so that several
		// thumbnails download in parallel rather than one at a time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {	
			try {
				newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
			} catch (RejectedExecutionException e) {
				// A full executor rejects the task, so the map entry is dropped and false signals
				// that nothing is pending.
				mTaskMap.remove(iv);
				return false;
			}
		} else {
			try {
				newTask.execute(url);
			} catch (RejectedExecutionException e) {
				mTaskMap.remove(iv);
				return false;
			}
		}
		return true;
	}

	// Display the fetched bitmap in the image view, or log an error if there is none
	private void handleCompletedTask(ImageView iv, Bitmap bitmap, Source source) {
		if (bitmap != null){
			NetworkDrawable.setBitmap(iv, mContext, bitmap, source, false, true);
		} else {
			ALog.out("error");
		}
	}

	// Cancel existing/prior task if its pending for given image view
	private void cancelExistingTask(ImageView iv) {
		ThumbnailTask existingTask = mTaskMap.get(iv);
		if (existingTask != null) {
			existingTask.cancel(true);
		}

		mTaskMap.remove(iv);
	}

	private static class ThumbnailTask extends AsyncTask<String, Void, Bitmap> {

		private ImageView mImageView;
		private Source mSource;
		private ThumbnailTaskListener mListener;

		public ThumbnailTask() {
			mSource = Source.Network;
		}

		public void setListener(ThumbnailTaskListener listener) {
			mListener = listener;
		}

		private static ThumbnailTask createTask(ImageView iv) {
			ThumbnailTask task = new ThumbnailTask();
			task.mImageView = iv;
			return task;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			if (mDiskLruCache != null){
				try {
					BitmapEntry entry = mDiskLruCache.getBitmap(params[0]);
					if(entry != null){
						mSource = Source.Disk;
						return entry.getBitmap();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Skips the network request when load already cancelled this task during the disk
			// lookup.
			if (isCancelled()) return null;

			OkHttpClient client = new OkHttpClient();
			SSLContext context;
			try {
				// Calling init with nulls uses the platform's default key managers, trust managers
				// and random source.
				context = SSLContext.getInstance("TLS");
				context.init(null, null, null);
			} catch (GeneralSecurityException e) {
				throw new AssertionError();
			}
			client.setSslSocketFactory(context.getSocketFactory());

			HttpURLConnection connection = null;

			try {
				connection = client.open(new URL(params[0])); 
			} catch (MalformedURLException e1) {					
				// A malformed URL yields null, which reaches handleCompletedTask as a failed fetch
				// and is only logged.
				return null;
			}

			InputStream in = null;
			Bitmap bitmap = null;

			try {		
				in = connection.getInputStream();	
				BufferedInputStream bufin = new BufferedInputStream(in);
				bitmap = BitmapFactory.decodeStream(bufin);			

				if (mDiskLruCache != null && bitmap != null){
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// The decoded bitmap is re-encoded as PNG into memory, and those bytes are
					// stored in the disk cache under the URL key.
					bitmap.compress(Bitmap.CompressFormat.PNG, 1, stream);
					byte[] byte_arr = stream.toByteArray();

					ALog.out(params[0]);
					if(byte_arr.length  > 0){
						InputStream istream = new ByteArrayInputStream(byte_arr);
	                    try{
	                    	mDiskLruCache.put(params[0], istream);
						}catch(NullPointerException e){
						}
					}

				}		

				// When decodeStream returns null for data that is not an image, the disk write is
				// skipped and null is returned.
				return bitmap;
			} catch (UnsupportedEncodingException ex) {			


			} catch (IOException e) {			
				e.printStackTrace();
			}		
			finally
			{
				// Closes the network stream on both the success and exception paths.
				if (in != null)
					try {
						in.close();
					} catch (IOException e) {
					}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A task with no listener reports nothing; a cancelled task reports taskCancelled, and
			// any other passes its bitmap and source.
			if (mListener != null) {
				if (isCancelled()) {
					mListener.taskCancelled(mImageView);
				} else {
					mListener.taskCompleted(mImageView, bitmap, mSource);
				}
			}
		}

		private interface ThumbnailTaskListener {
			void taskCompleted(ImageView iv, Bitmap bitmap, Source source);
			void taskCancelled(ImageView iv);
		}
	}
}
