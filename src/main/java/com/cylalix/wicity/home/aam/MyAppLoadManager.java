/*
 * Reduces a web response to one string: the first non-empty TABS value in the items array when the
 * status contains a 0, and otherwise a status marker.
 */
package com.cylalix.wicity.home.aam;

import android.content.Context;
import android.text.TextUtils;

import com.cylalix.wicity.core.DataUtils;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAppLoadManager extends AbstractWebLoadManager<String> {

	public MyAppLoadManager(Context context, String typeUrl) {
		super(context, typeUrl);
	}

	@Override
	protected String paserJSON(String result) {
		return parseMyApp(result);
	}
	
	private String parseMyApp(String result) {
		String tabs = null;
		System.out.println("json result:" + result);
		JSONObject json = DataUtils.stringToJsonObject(result);
		String status = json.optString("status");
		json.optString("message");
		// This is a substring match, so both "0" and "10" pass; a status without a 0, such as "1",
		// is returned unchanged.
		if (status.indexOf("0") != -1) {
			JSONArray items = json.optJSONArray("items");
			if (items != null) {
				for (int i = 0; i < items.length(); i++) {
					JSONObject eachitem = items.optJSONObject(i);
					if (eachitem != null) {
						tabs = eachitem.optString("TABS");
						System.out.println("tabs:" + tabs);
						if (!TextUtils.isEmpty(tabs)) {
							return tabs;
						}
					}

				}
				return null;
			}
			// Reached only when the status passed but the response has no items array.
			status = "0";
		}
		return status;
	}
	
}
