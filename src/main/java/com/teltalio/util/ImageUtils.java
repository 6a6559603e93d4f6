package com.teltalio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads network images off the main thread, keeps them in memory and hands them to a listener
 * that shapes them for the view.
 */
public class ImageUtils {
	private static ImageUtils instance;
	private final LruCache<String, Bitmap> cache;
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The url each view waits for. A recycled list row asks again for another url, and the older
	 * answer is then dropped.
	 */
	private final Map<View, String> waiting = new WeakHashMap<View, String>();

	public interface NeedCutBitmapListener {
		void cutBitmap(View view, Bitmap bitmap, String url);

		void cutBitmapError(View view, int errorImageId);
	}

	private ImageUtils() {
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount() / 1024;
			}
		};
	}

	public static synchronized ImageUtils getInstace(Context context) {
		if (instance == null) {
			instance = new ImageUtils();
		}
		return instance;
	}

	/**
	 * Shows loadingImageId, loads url decoded no larger than about width x height, and gives the
	 * bitmap to listener.cutBitmap on the main thread. An empty url or a failed load shows
	 * errorImageId and calls cutBitmapError.
	 */
	public void displaycut(final ImageView view, final String url, final int width, final int height,
			int loadingImageId, final int errorImageId, final NeedCutBitmapListener listener) {
		if (StringUtil.isEmpty(url)) {
			waiting.remove(view);
			view.setImageResource(errorImageId);
			listener.cutBitmapError(view, errorImageId);
			return;
		}
		Bitmap cached = cache.get(url);
		if (cached != null) {
			waiting.remove(view);
			listener.cutBitmap(view, cached, url);
			return;
		}
		view.setImageResource(loadingImageId);
		waiting.put(view, url);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url, width, height);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							cache.put(url, bitmap);
						}
						if (!url.equals(waiting.get(view))) {
							return;
						}
						waiting.remove(view);
						if (bitmap != null) {
							listener.cutBitmap(view, bitmap, url);
						} else {
							view.setImageResource(errorImageId);
							listener.cutBitmapError(view, errorImageId);
						}
					}
				});
			}
		});
	}

	private static Bitmap load(String url, int width, int height) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			byte[] data = out.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sample = 1;
			while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
