/*
 * Parses the JSON of a POI search reply into PoiItem objects, for the web load manager and,
 * through the static parsePoiList, for the paging adapter. Each entry of the "list" array supplies
 * the name, address, phone number and a GeoPoint.
 */
package com.cylalix.wicity.home.nearby.fromnet;

import android.content.Context;

import com.mapabc.mapapi.core.GeoPoint;
import com.mapabc.mapapi.core.PoiItem;
import com.cylalix.wicity.core.DataUtils;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PoiItemWebManager extends AbstractWebLoadManager<List<PoiItem>> {

	public PoiItemWebManager(Context mContext, String url) {
		super(mContext, url);
	}

	@Override
	protected List<PoiItem> paserJSON(String content) {
		return parsePoiList(content);
	}

	/**
	 * Returns null when the text is not a JSON object, and an empty list when "list" is missing or
	 * empty.
	 */
	public static List<PoiItem> parsePoiList(String content) {
		List<PoiItem> list = null;
		JSONObject jsonObject = DataUtils.stringToJsonObject(content);
		if (jsonObject == null) {
			list = null;
		} else {
			JSONArray jsonArray = jsonObject.optJSONArray("list");
			list = parsePoiItems(jsonArray);
		}

		return list;
	}

	private static List<PoiItem> parsePoiItems(JSONArray jsonArray) {
		List<PoiItem> poiItems = null;
		if (jsonArray == null || "[]".equals(jsonArray.toString())) {
			poiItems = new ArrayList<PoiItem>();
		} else {
			poiItems = new ArrayList<PoiItem>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				
				
				// y is read as latitude and x as longitude; if either is missing, both stay 0, and
				// a parse failure leaves any value not yet parsed at 0.
				String y_lat = StringUtil.optString(jsonObject, "y");
				String x_lon = StringUtil.optString(jsonObject, "x");
				double lat = 0;
				double lon = 0;
				if(!StringUtil.isNullOrEmpty(x_lon)&& !StringUtil.isNullOrEmpty(y_lat)){
					try {
						lat = Double.parseDouble(y_lat.trim());
						lon = Double.parseDouble(x_lon.trim());
					} catch (Exception e) {
					}
				}
				
				// GeoPoint takes microdegrees, so 31.23 becomes 31230000; the int cast drops any
				// digits beyond the sixth decimal place.
				GeoPoint gp = new GeoPoint((int)(lat*1000000),(int)(lon*1000000));
				String name = StringUtil.optString(jsonObject, "name");
				String address = StringUtil.optString(jsonObject, "address");
				String tel = StringUtil.optString(jsonObject, "tel");
				
				// The first argument is the same string, "GeoPoint", for every item, and the
				// address becomes the snippet that the adapter shows.
				PoiItem poiItem = new PoiItem(gp.getClass().getSimpleName(), gp, name,
						address);
				poiItem.setTel(tel);

				poiItems.add(poiItem);
			}
		}

		return poiItems;

	}
}
