/*
 * Loads a news list page through AbstractWebLoadManager and turns the JSON text into a
 * CmsNewsList. paserJSON hands the text to the static paserNewsList. That method reads the
 * top-level count and hasnext fields and passes the items array to paserNewItems, which builds one
 * CmsNewsItem per element. Parsing returns null when the text does not convert to a JSON object.
 */
package com.cylalix.wicity.common.message.manager;

import android.content.Context;

import com.cylalix.wicity.common.message.bean.CmsNewsItem;
import com.cylalix.wicity.common.message.bean.CmsNewsList;
import com.cylalix.wicity.core.DataUtils;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新闻类别的新闻阅读列表接口
 */
public class CmsNewsWebManager extends AbstractWebLoadManager<CmsNewsList> {

	public CmsNewsWebManager(Context context, String url) {
		super(context, url);
	}

	@Override
	protected CmsNewsList paserJSON(String jsonStr) {
		return paserNewsList(jsonStr);
	}

	/**
	 * Prints the raw response to standard output before parsing; an absent count or hasnext
	 * becomes 0 or false through optInt and optBoolean.
	 */
	public static CmsNewsList paserNewsList(String jsonStr) {
		System.out.println("news list result:" + jsonStr);
		JSONObject jsonObject = DataUtils.stringToJsonObject(jsonStr);
		if (jsonObject == null) {
			return null;
		}
		CmsNewsList list = new CmsNewsList();
		list.count = jsonObject.optInt(CmsNewsList.CMS_NEWS_COUNT);
		list.hasNext = jsonObject.optBoolean(CmsNewsList.CMS_NEWS_HASNEXT);
		JSONArray jsonArray = jsonObject
				.optJSONArray(CmsNewsList.CMS_NEWS_ITEMS);
		List<CmsNewsItem> items = paserNewItems(jsonArray);
		list.news = items;
		return list;
	}

	/**
	 * A missing items array yields an empty list, so this parser never sets news to null.
	 */
	private static List<CmsNewsItem> paserNewItems(JSONArray jsonArray) {
		List<CmsNewsItem> items;
		if (jsonArray == null) {
			items = new ArrayList<CmsNewsItem>();
		} else {
			items = new ArrayList<CmsNewsItem>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				CmsNewsItem item = new CmsNewsItem();
				item.hit = StringUtil.optString(jsonObject,
						CmsNewsItem.CMS_NEWS_HIT);
				item.icon = StringUtil.optString(jsonObject,
						CmsNewsItem.CMS_NEWS_SMALL_ICON);
				item.id = StringUtil.optString(jsonObject,
						CmsNewsItem.CMS_NEWS_ID);
				item.name = StringUtil.optString(jsonObject,
						CmsNewsItem.CMS_NEWS_NAME);
				item.summary = StringUtil.optString(jsonObject,
						CmsNewsItem.CMS_NEWS_SUMMARY);
				// The time is taken from the entertime key, not infotime. It is stored as
				// received, without the last-dot trimming the other managers apply.
				item.time = StringUtil.optString(jsonObject,
						 CmsNewsItem.CMS_ENTERTIME);
				item.source = StringUtil
						.optString(jsonObject, CmsNewsItem.CMS_AUTHOR);
				items.add(item);
			}
		}
		return items;
	}

}
