/*
 * Lists POI search results one page at a time on top of AbstractAutoLoadAdapter. For each further
 * page, computeUrl rewrites the page parameter of the search URL. PoiItemWebManager.parsePoiList
 * turns the reply into items, and getView shows each item's title, address and phone number.
 */
package com.cylalix.wicity.home.nearby.fromnet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mapabc.mapapi.core.PoiItem;
import com.cylalix.wicity.R;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.views.AbstractAutoLoadAdapter;
import com.cylalix.wicity.core.views.WebImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class PoiItemAdapter extends AbstractAutoLoadAdapter<PoiItem> {

	WeakHashMap<Integer, View> map = new WeakHashMap<Integer, View>();
	private boolean show = true;
	private String url;
	private LayoutInflater mInflater;

	public PoiItemAdapter(Context mContext, List<PoiItem> mItems, String url) {
		super(mContext, mItems);
		this.url = url;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public String computeUrl(int totalCount) {
		// Fixes the page size at 20 and cuts the URL at "&page=", so the URL must contain that
		// parameter, and anything after it is dropped. For example, with 40 items loaded, 40 / 20
		// + 1 requests page 3.
		setAppCountPerPage(20);
		String tempUrl = url.substring(0, url.indexOf("&page="));
		tempUrl = tempUrl + "&page="
				+ (totalCount / getAppCountPerPage() + 1);

		return tempUrl;
	}

	@Override
	public List<PoiItem> loadMoreItem(String content) {
		List<PoiItem> poiItems = PoiItemWebManager.parsePoiList(content);
		// A reply that is not a JSON object parses to null, which becomes an empty list here.
		if (poiItems == null) {
			poiItems = new ArrayList<PoiItem>();
		}
		return poiItems;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PoiItem poiItem = getItem(position);

		// Recycled rows are reused, but the three text views are looked up again on every call.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.home_nearby_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView address = (TextView) convertView
				.findViewById(R.id.address);
		TextView type = (TextView) convertView.findViewById(R.id.type);
		name.setText(poiItem.getTitle());
		
		String addr = poiItem.getSnippet();
		// An address that is null, empty or only whitespace is shown as N/A.
		if(StringUtil.isNullOrWhitespaces(addr)){
			addr = "N/A";
		}
		address.setText("地址："+addr);
		type.setText("电话:"+ poiItem.getTel());
		return convertView;
	}

	class NewsItemUI {
		WebImageView item_pic;
		TextView item_time;
		TextView item_title;
	}

}
