/*
 * A singleton created by init and returned by getInstance, which gives null before init. A lookup
 * checks the LRU memory cache first, then the disk cache file, and keeps any decoded bitmap in
 * memory. The async form downloads on a miss and keeps the decoded result in memory only.
 */
package com.cylalix.wicity.core.manager;

import java.io.File;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.cylalix.wicity.WicityApplication;
import com.cylalix.wicity.core.net.CacheManager;
import com.cylalix.wicity.core.net.OnLoadListener;
import com.cylalix.wicity.core.net.ResourceLoader;

/**
 * Images by URL: a memory cache over the disk cache of CacheManager (which outlives the process),
 * filled by downloads through ResourceLoader. Listeners hear on the main thread.
 */
public class ImageManager {

	public interface ImageLoadListener {
		void onImageLoaded(String url);
	}

	private static ImageManager sInstance;
	private final Context mContext;
	/**
	 * Sizes are counted in bitmap bytes, so MAX_CACHE_SIZE is a byte budget; the least recently
	 * used bitmaps are dropped once it is passed.
	 */
	private final LruCache<String, Bitmap> mMemory = new LruCache<String, Bitmap>(WicityApplication.MAX_CACHE_SIZE) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private ImageManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static void init(Context context) {
		if (sInstance == null) {
			sInstance = new ImageManager(context);
		}
	}

	public static ImageManager getInstance() {
		return sInstance;
	}

	/** The image from memory or disk, null when it was never downloaded (or can't be decoded). */
	public Bitmap loadBitmapFromCacheByUrl(String url) {
		if (url == null) {
			return null;
		}
		Bitmap bitmap = mMemory.get(url);
		// A recycled bitmap in memory is ignored and the disk copy is decoded again.
		if (bitmap != null && !bitmap.isRecycled()) {
			return bitmap;
		}
		CacheManager.CacheResult cached = CacheManager.getCacheFile(url, null);
		if (cached == null) {
			return null;
		}
		// The entry's local path is relative to the cache base directory.
		bitmap = BitmapFactory.decodeFile(new File(CacheManager.getCacheFileBaseDir(), cached.getLocalPath()).getPath());
		if (bitmap != null) {
			mMemory.put(url, bitmap);
		}
		return bitmap;
	}

	/** Tells the listener at once when the image is cached, else after it has been downloaded. */
	public void loadBitmapFromCacheOrWebAsync(final String url, final ImageLoadListener listener) {
		if (loadBitmapFromCacheByUrl(url) != null) {
			// On a hit the listener runs before this method returns, on the caller's thread.
			listener.onImageLoaded(url);
			return;
		}
		ResourceLoader.getInstance(mContext).startLoadingResource(url, ResourceLoader.LOAD_NO_CACHE, new OnLoadListener() {
			@Override
			public void data(byte[] data, int length, String u, int id) {
				// A failed decode calls nothing, so the listener never hears about that url.
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, length);
				if (bitmap != null) {
					// Stored under the requested url rather than the u the loader passes back.
					mMemory.put(url, bitmap);
					listener.onImageLoaded(url);
				}
			}

			@Override
			public void error(int errorCode, String description, String failingUrl, int id) {
				// no image: the view keeps what it shows
			}
		});
	}
}
