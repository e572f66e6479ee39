/*
 * Loads one news entry's detail and maps the object found under the items key onto a CmsNews. Any
 * exception thrown while converting or reading the response is printed and turns into a null
 * result. A response that does not convert to a JSON object also gives null.
 */
package com.cylalix.wicity.common.message.manager;

import android.content.Context;

import com.cylalix.wicity.common.message.bean.CmsNews;
import com.cylalix.wicity.core.DataUtils;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CmsWebHtmlManager extends AbstractWebLoadManager<CmsNews> {
	public CmsWebHtmlManager(Context context, String httpURL) {
		super(context, httpURL);
	}
	@Override
	protected CmsNews paserJSON(String jsonStr) {
		System.out.println("----------------json:"+jsonStr);
		try {
			JSONObject jsonObject = DataUtils.stringToJsonObject(jsonStr);
			return paserJSONObject(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private CmsNews paserJSONObject(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}
		CmsNews mNews = new CmsNews();
		JSONObject item = jsonObject.optJSONObject(CmsNews.CMS_NEWS_ITEM);
		// The comment count and the source get fixed Chinese labels in front, so a count of 12 is
		// stored as 评论：12.
		mNews.commentNum = "评论："+ StringUtil.optString(item, CmsNews.CMS_NEWS_COMMENT);
		mNews.content = StringUtil.optString(item, CmsNews.CMS_NEWS_CONTENT);
		mNews.pkid = StringUtil.optString(item, CmsNews.CMS_NEWS_ID);
		String time = StringUtil.optString(item, CmsNews.CMS_NEWS_ENTERTIME);
		// 去掉时间中小数点后的部分
		if (!StringUtil.isNullOrEmpty(time) && time.contains(".")) {
			// Cuts at the last dot only, so 12:30:45.0 becomes 12:30:45; an empty or dot-free time
			// is kept unchanged.
			time = time.substring(0, time.lastIndexOf("."));
		}
		mNews.time = time ;
		mNews.title = StringUtil.optString(item, CmsNews.CMS_NEWS_TITLE);
		mNews.img = StringUtil.optString(item, CmsNews.CMS_NEWS_IMG);
		mNews.infoorgin = "来源："+StringUtil.optString(item, CmsNews.CMS_NEWS_INFOORGIN);
		return mNews;
	}
}
