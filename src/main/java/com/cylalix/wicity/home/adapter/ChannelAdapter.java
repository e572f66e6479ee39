/*
 * Shows one row per channel with its name, remark and icon. Rows are cached by position, and each
 * call binds the text again and picks the icon: a theme drawable found from the pinyin of the
 * channel name comes first, and the channel's icon URL is loaded only when no drawable matches.
 */
package com.cylalix.wicity.home.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cylalix.wicity.R;
import com.cylalix.wicity.core.Pinyin4Android;
import com.cylalix.wicity.core.manager.ThemeManager;
import com.cylalix.wicity.core.views.WebImageView;
import com.cylalix.wicity.home.bean.Channel;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class ChannelAdapter extends ArrayAdapter<Channel> {

	private LayoutInflater mInflater;
	/**
	 * A position-to-row cache used instead of the passed convertView; the weak keys let entries be
	 * dropped, and the row is then inflated again.
	 */
	private WeakHashMap<Integer, View> map = new WeakHashMap<Integer, View>();

	public ChannelAdapter(Context context, List<Channel> objects) {
		super(context, 0, objects);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = map.get(position);
		Channel item = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.home_category_list_item, null);
		}
		WebImageView icon = (WebImageView) convertView.findViewById(R.id.icon);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView info = (TextView) convertView.findViewById(R.id.info);
		String name = item.getChannelname();
		title.setText(name);
		info.setText(item.getRemark());
		String icon_url = item.getChannelicon();
		Drawable drawable = getPinYinDrawable("ico_", name); 

		if (drawable == null) {
			// A path that starts with "/" is treated as relative and gets a fixed host prefix.
			if (icon_url.startsWith("/")) {
				icon_url = "http://www.cityportal.example" + icon_url;
			}
			icon.setURLAsync(icon_url);
		} else {
			icon.setImageDrawable(drawable);
		}
		map.put(position, convertView);
		return convertView;
	}

	/**
	 * Looks up a theme drawable named prefix plus each pinyin reading of text, lowercased and
	 * trimmed, and returns the first one that exists or null; with prefix "ico_", a reading "abc"
	 * is looked up as "ico_abc". Readings are tried in the set's iteration order.
	 */
	public static Drawable getPinYinDrawable( String prefix, String text) {
		ThemeManager themeManager = ThemeManager.getInstance();

		Set<String> pinyinSet = Pinyin4Android.getPinyin(text);
		Drawable drawable;
		String py;
		String hz2py;

		Iterator<String> iterator = pinyinSet.iterator();

		while (iterator.hasNext()) {
			py = iterator.next();
			hz2py = prefix + py.toLowerCase();
			hz2py = hz2py.trim();
			drawable = themeManager.getDrawable(hz2py);
			if (drawable != null) {
				return drawable;
			}
		}

		return null;
	}
}
