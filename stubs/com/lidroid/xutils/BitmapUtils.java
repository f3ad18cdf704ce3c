// Stand-in for xUtils 2's BitmapUtils: shows a loading image, fetches the bitmap off the main
// thread, then shows it (or the failure image) on the main looper.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {

	private static final int TIMEOUT_MILLIS = 15 * 1000;
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	/** The url each view should show last; a recycled list row ignores an older, slower load. */
	private static final Map<ImageView, String> PENDING = new WeakHashMap<>();

	private final Context context;
	private int loadingImage;
	private int loadFailedImage;

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void configDefaultLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
	}

	public void display(final ImageView view, final String url) {
		PENDING.put(view, url);
		if (TextUtils.isEmpty(url)) {
			show(view, null);
			return;
		}
		if (loadingImage != 0) {
			view.setImageResource(loadingImage);
		}
		// Every call fetches and decodes at full size; the library caches bitmaps in memory and on
		// disk.
		EXECUTOR.execute(() -> {
			final Bitmap bitmap = load(url);
			MAIN.post(() -> {
				if (url.equals(PENDING.get(view))) {
					PENDING.remove(view);
					show(view, bitmap);
				}
			});
		});
	}

	private void show(ImageView view, Bitmap bitmap) {
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		} else if (loadFailedImage != 0) {
			view.setImageDrawable(context.getDrawable(loadFailedImage));
		} else {
			view.setImageDrawable(null);
		}
	}

	/** Returns the decoded image, or null if the url is unreachable or not an image. */
	private static Bitmap load(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MILLIS);
			conn.setReadTimeout(TIMEOUT_MILLIS);
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				return BitmapFactory.decodeStream(in);
			}
		} catch (IOException | RuntimeException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
