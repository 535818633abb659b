/*
 * Loads images from URLs for ImageViews, keeping decoded bitmaps in a static map of soft
 * references keyed by URL and shared by all instances. loadBitmap returns a cached bitmap at once;
 * otherwise it starts a thread that downloads, caches, and then posts the callback to the main
 * thread. getCacheBitmap is also used elsewhere to draw only images already loaded.
 */
package com.cynelia.rwb.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步加载网络图片，内存缓存
 */
public class AsyncBitmapLoader {

	/**
	 * Every access synchronizes on this map. The garbage collector may clear a soft reference
	 * under memory pressure; the entry then reads as missing and the image is fetched again.
	 */
	private static final Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * Bound to the main looper, so an instance can be built on any thread and callbacks still run
	 * on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 回调接口，在UI线程调用
	 */
	public interface ImageCallBack {
		public void imageLoad(ImageView imageView, Bitmap bitmap);
	}

	/**
	 * @return 缓存中的图片；没有缓存时返回 null 并开始下载，下载完成后回调
	 */
	public Bitmap loadBitmap(final ImageView imageView, final String imageURL,
			final ImageCallBack imageCallBack) {
		Bitmap cached = getCacheBitmap(imageURL);
		if (cached != null) {
			// A cache hit returns here, and the callback is not called.
			return cached;
		}
		// One new thread per miss, so two calls for the same URL before the first finishes each
		// download it.
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = download(imageURL);
				// On failure nothing is cached and the callback never runs.
				if (bitmap != null) {
					synchronized (imageCache) {
						imageCache.put(imageURL, new SoftReference<Bitmap>(bitmap));
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							imageCallBack.imageLoad(imageView, bitmap);
						}
					});
				}
			}
		}.start();
		return null;
	}

	/**
	 * 已缓存的图片，没有时返回 null
	 */
	static Bitmap getCacheBitmap(String imageURL) {
		synchronized (imageCache) {
			SoftReference<Bitmap> ref = imageCache.get(imageURL);
			return ref == null ? null : ref.get();
		}
	}

	private Bitmap download(String imageURL) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(imageURL).openConnection();
			// Only connecting is bounded, at 10 seconds. Any status other than 200, an I/O error,
			// or data BitmapFactory cannot decode all give null.
			connection.setConnectTimeout(10000);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = connection.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				is.close();
				return bitmap;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}
}
