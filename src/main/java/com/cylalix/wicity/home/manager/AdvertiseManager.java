/*
 * Turns a JSON response fetched through the inherited web-load machinery into a list of AdItem
 * objects. paserJSON overrides the base-class parsing step: it converts the text to a JSONObject
 * and hands it to paserAds. The list that comes back, or null, becomes the loaded result.
 */
package com.cylalix.wicity.home.manager;

import android.content.Context;

import com.cylalix.wicity.core.DataUtils;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager;
import com.cylalix.wicity.home.bean.AdItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvertiseManager extends AbstractWebLoadManager<List<AdItem>> {

	public AdvertiseManager(Context context, String url) {
		super(context, url, null);
	}

	public AdvertiseManager(Context context, String url, String encoding) {
		super(context, url, encoding);
	}

	/**
	 * Returns null, not an empty list, when the object or its items array is missing, while an
	 * empty items array gives an empty list. Entries keep their array order.
	 */
	private List<AdItem> paserAds(JSONObject jsonObject) {
		List<AdItem> list = null;
		if (jsonObject != null) {
			JSONArray array = jsonObject.optJSONArray("items");
			if (array != null) {
				list = new ArrayList<AdItem>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject jObject = array.optJSONObject(i);
					AdItem adItem = new AdItem();
					adItem.setId(jObject.optInt("ID"));
					adItem.setLinks(StringUtil.optString(jObject, "LINKS"));
					adItem.setName(StringUtil.optString(jObject, "NAME"));
					adItem.setSrcs(StringUtil.optString(jObject, "SRCS"));
					adItem.setTitles(StringUtil.optString(jObject, "TITLES"));
					list.add(adItem);
				}
			}
		}
		return list;
	}

	@Override
	protected List<AdItem> paserJSON(String json) {
		JSONObject jsonObject = DataUtils.stringToJsonObject(json);
		return paserAds(jsonObject);
	}
}
