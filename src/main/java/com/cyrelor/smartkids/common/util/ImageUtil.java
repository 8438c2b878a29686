package com.cyrelor.smartkids.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads a picture from the server into an ImageView. The download runs on a background thread;
 * the bitmap is set on the main thread. On any failure the view keeps what it shows. The four
 * public methods are the names the screens call; they load the same way.
 */
public class ImageUtil {

	private static final int TIMEOUT = 15 * 1000;

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "ImageUtil");
					thread.setDaemon(true);
					return thread;
				}
			});

	/**
	 * The last url asked for each view, so a recycled list row only shows its latest picture.
	 */
	private static final Map<ImageView, String> REQUESTED = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	public void loadingImage(String url, ImageView imageView) {
		load(url, imageView);
	}

	public void loadingImagechange(String url, ImageView imageView) {
		load(url, imageView);
	}

	public void imageChange(String url, ImageView imageView) {
		load(url, imageView);
	}

	public void loadingImagechange1(String url, ImageView imageView) {
		load(url, imageView);
	}

	private static void load(final String url, final ImageView imageView) {
		if (url == null || imageView == null) {
			return;
		}
		REQUESTED.put(imageView, url);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				if (bitmap == null) {
					return;
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(REQUESTED.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				byte[] data = out.toByteArray();
				return BitmapFactory.decodeByteArray(data, 0, data.length);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
