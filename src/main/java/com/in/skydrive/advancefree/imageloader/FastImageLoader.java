package com.in.skydrive.advancefree.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images in the background through a memory cache and a disk cache, both keyed by the
 * caller's key, and tells its listener when one can't be loaded.
 */
public class FastImageLoader {
	private static final LruCache<String, Bitmap> memoryCache =
			new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getByteCount() / 1024;
				}
			};
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final File diskCache;
	private final ImageLoadListener listener;
	private final Handler main = new Handler(Looper.getMainLooper());

	public FastImageLoader(Context context, ImageLoadListener listener) {
		this.diskCache = new File(context.getCacheDir(), "images");
		this.listener = listener;
	}

	public void load(String key, String url, int placeholderRes, ImageView imageView) {
		displayImage(key, url, placeholderRes, imageView);
	}

	/** Shows the placeholder, then the image, unless the view has been given another key meanwhile. */
	public void displayImage(final String key, final String url, int placeholderRes, final ImageView imageView) {
		imageView.setTag(key);
		Bitmap cached = memoryCache.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(placeholderRes);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(key, url);
				main.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null && key.equals(imageView.getTag()))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	/** The image from the memory cache, else the disk cache, else fetched; null when it can't be loaded. */
	public Bitmap loadBitmap(String key, String url) {
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap != null)
			return bitmap;
		File file = new File(diskCache, Integer.toHexString(key.hashCode()));
		try {
			if (!file.exists())
				fetch(url, file);
			bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap == null) {
				file.delete();
				throw new IOException("Not an image: " + url);
			}
			memoryCache.put(key, bitmap);
			return bitmap;
		} catch (IOException | RuntimeException e) {
			final String error = e.toString();
			main.post(new Runnable() {
				@Override
				public void run() {
					listener.onImageLoadFailed(error);
				}
			});
			return null;
		}
	}

	private static void fetch(String url, File file) throws IOException {
		file.getParentFile().mkdirs();
		File partial = new File(file.getPath() + ".part");
		try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(partial)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; )
				out.write(buffer, 0, n);
		}
		if (!partial.renameTo(file))
			throw new IOException("Could not cache " + url);
	}
}
