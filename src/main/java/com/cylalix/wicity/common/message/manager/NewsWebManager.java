/*
 * Loads a news column list and converts it into a MesNewsList. paserNewsList reads count and
 * hasnext from the top level and hands the items array to paserNewItems, which fills one
 * MesNewsItem per element. Each row is read with both the upper-case column keys (ID, NAME,
 * ICONWAPURL, CMSID, HASSON) and the lower-case entry keys (id, progname, summary, hits,
 * entertime). Keys a row lacks are left as whatever StringUtil.optString gives.
 */
package com.cylalix.wicity.common.message.manager;

import android.content.Context;

import com.cylalix.wicity.common.message.bean.MesNewsItem;
import com.cylalix.wicity.common.message.bean.MesNewsList;
import com.cylalix.wicity.core.DataUtils;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资讯阅读 栏目 列表集合
 */
public class NewsWebManager extends AbstractWebLoadManager<MesNewsList> {

	public NewsWebManager(Context context, String url) {
		super(context, url);
	}

	@Override
	protected MesNewsList paserJSON(String jsonStr) {
		return paserNewsList(jsonStr);

	}

	// 对返回的JSON集合进行解释,返回MesNewsList对象
	public static MesNewsList paserNewsList(String jsonStr) {
		JSONObject jsonObject = DataUtils.stringToJsonObject(jsonStr);
		if (jsonObject == null) {
			return null;
		}

		JSONArray jsonArray = jsonObject.optJSONArray("items");
		List<MesNewsItem> items = null;
		MesNewsList mesNewsList = new MesNewsList();
		// An absent count or hasnext becomes 0 or false through optInt and optBoolean.
		mesNewsList.setCount(jsonObject.optInt("count"));
		mesNewsList.setHasNext(jsonObject
				.optBoolean("hasnext"));
		items = paserNewItems(jsonArray);
		mesNewsList.setMesNewsItem(items);

		return mesNewsList;
	}

	// 对根目录下的items进行解析,然后逐个添加到MesNewsItem对象中,然后添加到集合中
	private static List<MesNewsItem> paserNewItems(JSONArray jsonArray) {
		List<MesNewsItem> items;
		// A null or empty items array both produce an empty list, so the result is never null.
		if (jsonArray == null || "[]".equals(jsonArray.toString())) {
			items = new ArrayList<MesNewsItem>();
		} else {
			items = new ArrayList<MesNewsItem>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				MesNewsItem mesNewsItem = new MesNewsItem();
				// 查看该栏目下是否还有子栏目
				mesNewsItem.setHasSon(jsonObject
						.optBoolean("HASSON"));
				// 新闻栏目的id
				mesNewsItem.setId(StringUtil.optString(jsonObject,
						"ID"));
				// 新闻栏目的名字
				mesNewsItem.setName(StringUtil.optString(jsonObject,
						"NAME"));
				// 新闻栏目的icon地址
				mesNewsItem.setIcon(StringUtil.optString(jsonObject,
						"ICONWAPURL"));
				// 该栏目下的子栏目的id
				mesNewsItem.setCmdId(StringUtil.optString(jsonObject,
						"CMSID"));
				// 该栏目下的子栏目的icon地址
				mesNewsItem.setIconUrl(StringUtil.optString(jsonObject,
						"clientsmalliconurl"));
				// 该栏目下的子栏目的title
				mesNewsItem
						.setTitle(StringUtil.optString(jsonObject, "progname"));
				// 此消息的进入时间
				mesNewsItem.setEntertime(StringUtil.optString( jsonObject,  "entertime"));
				// 消息的id
				mesNewsItem.setNewsId(StringUtil.optString(jsonObject,
						"id"));
				// 该子栏目下的子消息点击量
				mesNewsItem.setHits(StringUtil.optString(jsonObject,
						"hits"));
				// 该子栏目下的子消息简介
				mesNewsItem.setSummary(StringUtil.optString(jsonObject,
						"summary"));
				// entertime is read a second time and trimmed at its last dot (12:30:45.0 becomes
				// 12:30:45). That trimmed value then replaces the untrimmed one set above.
				String time = StringUtil.optString(jsonObject,
						"entertime");
				if (!StringUtil.isNullOrEmpty(time) && time.contains(".")) {
					time = time.substring(0, time.lastIndexOf("."));
				}
				mesNewsItem.setEntertime(time);
				items.add(mesNewsItem);
			}
		}
		return items;
	}

}
