/*
 * An ImageView that shows a bitmap for a URL by asking the shared ImageManager for it
 * asynchronously. setURLAsync saves the URL before the request starts, and the listener compares
 * that saved URL with the URL reported back, so only the latest request can change the image.
 */
package com.cylalix.wicity.core.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cylalix.wicity.core.manager.ImageManager;

import java.util.WeakHashMap;

public class WebImageView extends ImageView {

	static int sMax_SIZE = 20 * 1024;

	WeakHashMap<String, Bitmap> map = new WeakHashMap<String, Bitmap>();
	private boolean isFilter;

	private String mUrl;

	private ImageManager.ImageLoadListener mListener = new ImageManager.ImageLoadListener() {

		@Override
		public void onImageLoaded(String url) {
			// Only apply the bitmap if it belongs to the most recently requested URL
			if (TextUtils.equals(url, mUrl)) {
				// The callback passes only the URL, so the bitmap is read back from the manager's
				// cache, and if that returns null the image stays as it is.
				Bitmap bitmap = ImageManager.getInstance().loadBitmapFromCacheByUrl(url);
				if (bitmap != null) {
					setImageBitmap(bitmap);
				}
			}
		}
	};

	public WebImageView(Context context) {
		this(context, null);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WebImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	public void setURLAsync(String url) {
		// A null or empty URL is ignored, which leaves the earlier URL and image in place.
		if (!TextUtils.isEmpty(url)) {
			mUrl = url;
			ImageManager.getInstance().loadBitmapFromCacheOrWebAsync(url, mListener);
		}
	}
	

	public void setFilter(boolean isFilter)
	{
		this.isFilter = isFilter;
	}

	public boolean isFilter()
	{
		return isFilter;
	}
}
