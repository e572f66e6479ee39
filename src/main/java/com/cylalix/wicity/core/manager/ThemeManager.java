package com.cylalix.wicity.core.manager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Looks up the app's drawables, colours, strings and layouts by name, so themed art can be
 * found from names that come from data (business icons, channel and keyword names).
 */
public class ThemeManager {

	private static ThemeManager sInstance;
	private final Context mContext;

	private ThemeManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static ThemeManager init(Context context) {
		if (sInstance == null) {
			sInstance = new ThemeManager(context);
		}
		return sInstance;
	}

	public static ThemeManager getInstance() {
		return sInstance;
	}

	private int id(String name, String type) {
		if (name == null) {
			return 0;
		}
		return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
	}

	/** A new drawable of that name, null when the app has none. */
	public Drawable getDrawable(String name) {
		int id = id(name, "drawable");
		if (id == 0) {
			return null;
		}
		try {
			return mContext.getResources().getDrawable(id);
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	public int getColor(String name) {
		return mContext.getResources().getColor(id(name, "color"));
	}

	public String getString(String name) {
		return mContext.getResources().getString(id(name, "string"));
	}

	public View getView(String name) {
		return LayoutInflater.from(mContext).inflate(id(name, "layout"), null);
	}
}
