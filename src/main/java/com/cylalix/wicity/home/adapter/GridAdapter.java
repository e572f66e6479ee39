/*
 * Supplies one AppIconView per business for a grid, building it from the business at that position
 * and caching it by position in a weak map instead of using convertView.
 */
package com.cylalix.wicity.home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cylalix.wicity.core.manager.ConfigManager;
import com.cylalix.wicity.core.manager.ThemeManager;
import com.cylalix.wicity.home.bean.Business;
import com.cylalix.wicity.home.views.AppIconView;

import java.util.List;
import java.util.WeakHashMap;

public class GridAdapter extends ArrayAdapter<Business> {

	WeakHashMap<Integer, View> map = new WeakHashMap<Integer, View>();
	WeakHashMap<String, Bitmap> mapimg = new WeakHashMap<String, Bitmap>();

	LayoutInflater mInflater;
	Context mContext;
	ThemeManager mThemeManager;
	ConfigManager mConfigManager;

	public GridAdapter(Context context, List<Business> businesses) {
		super(context, 0, businesses);
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mThemeManager = ThemeManager.getInstance();
		mConfigManager = ConfigManager.getInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Business business = getItem(position);
		View view = map.get(position);
		// A cached view is returned as it was built, so it keeps the business it was created with;
		// a new one is built only when the position has no entry.
		if (view == null) {
			view = new AppIconView(mContext, business);
		}
		map.put(position, view);
		return view;
	}
}
