/*
 * Loads camera data from a URL through the web-load base class and turns the JSON text into a
 * CameraList. The text becomes an object whose "test" array holds groups, and each group's
 * "cameras" array is flattened into one item list, whose size becomes the list's count.
 */
package com.cylalix.wicity.map.manager;

import android.content.Context;
import android.util.Log;

import com.cylalix.wicity.core.DataUtils;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager;
import com.cylalix.wicity.map.bean.CameraItem;
import com.cylalix.wicity.map.bean.CameraList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CameraManager extends AbstractWebLoadManager<CameraList> {

	public CameraManager(Context context, String url) {
		this(context, url, null);
	}

	public CameraManager(Context context, String url, String encoding) {
		super(context, url, encoding);
	}

	@Override
	protected CameraList paserJSON(String json) {
		return parseCameraItems(json);
	}

	/**
	 * Returns null when DataUtils yields no object; otherwise a list is returned, possibly empty.
	 */
	public static CameraList parseCameraItems(String json) {
		JSONObject sourceObject = DataUtils.stringToJsonObject(json);
		if (sourceObject == null) {
			return null;
		} else {
			CameraList cameras = new CameraList();
			List<CameraItem> items = new ArrayList<CameraItem>();
			JSONArray jsonArray = null;
			// Any failure stops the loop but keeps cameras already collected: with groups of 3 and
			// 2 cameras where the second lacks "cameras", the result has count 3.
			try {
				jsonArray = sourceObject.getJSONArray("test");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					JSONArray cameraArray = jsonObject.getJSONArray("cameras");
					List<CameraItem> cameraList = parseCameraItem(cameraArray);

					for (CameraItem cameraItem : cameraList) {
						items.add(cameraItem);
					}
				}
			} catch (Exception e) {
				Log.e("CameraManager", e.toString());
			}
			cameras.setItems(items);
			cameras.setCount(items.size());

			return cameras;
		}
	}

	/**
	 * A null array gives an empty list; missing keys give empty strings and NaN coordinates, and a
	 * non-object element throws, ending the caller's loop.
	 */
	private static List<CameraItem> parseCameraItem(JSONArray array) {
		if (null == array) {
			return new ArrayList<CameraItem>();
		}

		List<CameraItem> items = new ArrayList<CameraItem>();

		int len = array.length();
		for (int i = 0; i < len; i++) {
			JSONObject jsonObject = array.optJSONObject(i);
			CameraItem item = new CameraItem();
			item.setCameraName(jsonObject
					.optString(CameraItem.PRO_CAMERA_NAME));
			item.setCameraUrl(jsonObject.optString(CameraItem.pro_CAMERA_URL));
			item.setCityName(jsonObject.optString(CameraItem.pro_CITY_NAME));
			item.setLati(jsonObject.optDouble(CameraItem.PRO_LATI));
			item.setLongi(jsonObject.optDouble(CameraItem.PRO_LONGI));
			items.add(item);
		}
		return items;
	}

}
