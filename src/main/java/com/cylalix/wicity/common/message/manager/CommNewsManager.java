/*
 * Loads a common news page and converts it into a CommNewsCollection. paserJSON delegates to the
 * static parseNewsColletion, so the same parsing can also be called without a manager instance.
 * That method copies status, count and hasnext from the top level and builds the items with
 * parseNewsItem. Fields are read with JSONObject's opt methods, so absent keys become empty
 * strings, 0 or false instead of throwing.
 */
package com.cylalix.wicity.common.message.manager;

import android.content.Context;

import com.cylalix.wicity.common.message.bean.CommNewsCollection;
import com.cylalix.wicity.common.message.bean.CommNewsItem;
import com.cylalix.wicity.core.DataUtils;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommNewsManager extends AbstractWebLoadManager<CommNewsCollection>{

	public CommNewsManager(Context context, String httpURL) {
		super(context, httpURL);
	}

	@Override
	protected CommNewsCollection paserJSON(String jsonStr) {
		return parseNewsColletion(jsonStr);
	}
	
	public static CommNewsCollection parseNewsColletion(String jsonStr){
		// A response that does not convert to a JSON object gives null rather than an empty
		// collection, so callers have to check for null.
		JSONObject jsonItem = DataUtils.stringToJsonObject(jsonStr);
		if (jsonItem == null) {
			return null;
		}
		CommNewsCollection collection = new CommNewsCollection();
		collection.setCount(jsonItem.optInt(CommNewsCollection.PRO_COUNT));
		collection.setHasNext(jsonItem.optBoolean(CommNewsCollection.PRO_HASNEXT));
		collection.setStatus(jsonItem.optString(CommNewsCollection.PRO_STATUS));
		JSONArray jsonA = jsonItem.optJSONArray(CommNewsCollection.PRO_ITEMS);
		
		List<CommNewsItem> items = parseNewsItem(jsonA);
		collection.setItems(items);
		
		return collection;
	}
	private static List<CommNewsItem> parseNewsItem(JSONArray jsonA){
		List<CommNewsItem> news = new ArrayList<CommNewsItem>();
		if (jsonA != null) {
			for (int i = 0; i < jsonA.length(); i++) {
				CommNewsItem item = new CommNewsItem();
				JSONObject json = jsonA.optJSONObject(i);
				item.setClientSmallIconURL(json.optString(CommNewsItem.PRO_CLIENTSMALLICONURL));
				item.setID(json.optString(CommNewsItem.PRO_ID));
				item.setProgName(json.optString(CommNewsItem.PRO_PROGNAME));
				item.setSummary(json.optString(CommNewsItem.PRO_SUMMARY));
				item.setRN(json.optString(CommNewsItem.PRO_RN));
				item.setState(json.optString(CommNewsItem.PRO_STATE));
				// Trimmed at the last dot before storing, e.g. 12:30:45.0 is kept as 12:30:45; an
				// empty value skips the trim.
				String time = json.optString(CommNewsItem.PRO_ENTERTIME);
				if (!StringUtil.isNullOrEmpty(time) && time.contains(".")) {
					time = time.substring(0, time.lastIndexOf("."));
				}
				item.setEnterTime(time);
				news.add(item);
			}
		}
		return news;
	}
}
