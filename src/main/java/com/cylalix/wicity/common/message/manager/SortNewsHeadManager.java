/*
 * Loads the news category headings and converts them into a NewsSortHeadCollection.
 * parseSortHeadCollection checks the top-level status string and copies status, message, count and
 * the parsed items only when it equals "0". parseHeadItems builds one NewsSortHeadItem per array
 * element. Unlike the other managers, these parsing methods are private instance methods, reached
 * only through paserJSON.
 */
package com.cylalix.wicity.common.message.manager;

import android.content.Context;

import com.cylalix.wicity.common.message.bean.NewsSortHeadCollection;
import com.cylalix.wicity.common.message.bean.NewsSortHeadItem;
import com.cylalix.wicity.core.DataUtils;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SortNewsHeadManager extends AbstractWebLoadManager<NewsSortHeadCollection>{

	public SortNewsHeadManager(Context context, String httpURL) {
		super(context, httpURL);
	}

	@Override
	protected NewsSortHeadCollection paserJSON(String jsonStr) {
		return parseSortHeadCollection(jsonStr);
	}

	private NewsSortHeadCollection parseSortHeadCollection(String jsonStr) {
		JSONObject JsonCollection = DataUtils.stringToJsonObject(jsonStr);
		if (JsonCollection == null) {
			return null;
		}
		NewsSortHeadCollection collection = new NewsSortHeadCollection();
		String status = JsonCollection.optString("status");
		String message = JsonCollection.optString("message");
		// Any other status, including an absent one that optString turns into an empty string,
		// returns a collection with none of these fields set. A non-null result alone therefore
		// does not mean items were loaded.
		if (status.equals("0")) {
			collection.setStatus(status);
			collection.setMessage(message);
			collection.setCount(JsonCollection.optInt("count"));
			JSONArray jsonItems = JsonCollection.optJSONArray("items");
			List<NewsSortHeadItem> items = parseHeadItems(jsonItems);
			collection.setItems(items);
		}
		return collection;
	}
	private List<NewsSortHeadItem> parseHeadItems(JSONArray jsonItems) {
		List<NewsSortHeadItem> headItems = new ArrayList<NewsSortHeadItem>();
		// A missing items array leaves the list empty rather than null.
		if (jsonItems != null) {
			for(int i = 0;i<jsonItems.length();i++){
				JSONObject json = jsonItems.optJSONObject(i);
				NewsSortHeadItem headItem = new NewsSortHeadItem();
				headItem.setCMSID(json.optString(NewsSortHeadItem.PRO_CMSID));
				headItem.setCreateDate(json.optString(NewsSortHeadItem.PRO_CREATEDATE));
				headItem.setFatherID(json.optString(NewsSortHeadItem.PRO_FATHERID));
				headItem.setHasSon(json.optBoolean(NewsSortHeadItem.PRO_HASSON));
				headItem.setIconWapURL(json.optString(NewsSortHeadItem.PRO_ICONWAPURL));
				headItem.setID(json.optString(NewsSortHeadItem.PRO_ID));
				headItem.setName(json.optString(NewsSortHeadItem.PRO_NAME));
				headItem.setRemark(json.optString(NewsSortHeadItem.PRO_REMARK));
				headItem.setRN(json.optInt(NewsSortHeadItem.PRO_RN));
				headItems.add(headItem);
			}
		}
		return headItems;
	}
	
}
