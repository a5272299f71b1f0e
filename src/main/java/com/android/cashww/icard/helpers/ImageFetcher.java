/*
 * Each fetcher is bound to a bitmap map shared process-wide by kind. DisplayImage tags the view
 * with the URL, then either shows a cached bitmap at once or starts a background download. The
 * downloaded bitmap is cached and shown only if the view still carries that URL.
 */
package com.android.cashww.icard.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads images from their URL into ImageViews, off the main thread, with an in-memory cache per
 * kind ("merchant", "barcode").
 */
public class ImageFetcher {

	/**
	 * Static, so all fetchers share it; keyed by kind, then by URL, and locked on itself.
	 */
	private static final HashMap<String, HashMap<String, Bitmap>> caches = new HashMap<String, HashMap<String, Bitmap>>();

	private final HashMap<String, Bitmap> cache;

	/**
	 * @param context not needed; may be null
	 * @param kind the cache to use
	 */
	public ImageFetcher(Context context, String kind) {
		// Locked so that two fetchers created at once for a new kind get the same map, instead of
		// each putting in its own.
		synchronized (caches) {
			HashMap<String, Bitmap> kindCache = caches.get(kind);
			if (kindCache == null) {
				kindCache = new HashMap<String, Bitmap>();
				caches.put(kind, kindCache);
			}
			cache = kindCache;
		}
	}

	/**
	 * Shows the image at url in imageView. A recycled view shows only the image last asked for.
	 */
	public void DisplayImage(final String url, final ImageView imageView) {
		if (url == null || imageView == null) {
			return;
		}
		// Tagged before anything else, so a download started earlier for another URL sees the new
		// tag and leaves this view alone.
		imageView.setTag(url);
		Bitmap cached;
		synchronized (cache) {
			cached = cache.get(url);
		}
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		new AsyncTask<String, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(String... params) {
				return download(url);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// A failed download leaves the view unchanged and caches nothing, so the next call
				// tries again.
				if (bitmap == null) {
					return;
				}
				synchronized (cache) {
					// Cached even when the view has moved on to another URL, so a later request
					// for this one is served at once.
					cache.put(url, bitmap);
				}
				if (url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.execute(url);
	}

	/**
	 * Returns the decoded bitmap, or null on a status other than 200, on an undecodable body or on
	 * any exception. Connecting and reading each give up after 15 seconds, and the connection is
	 * always disconnected.
	 */
	private Bitmap download(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
