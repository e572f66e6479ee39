/*
 * Parses a JSON object already in memory into an AllWcity and its city list on a background
 * AsyncTask, then hands the result to the listener on the main thread. No network is used.
 * setLoadListener must be called before startLoad, since onPostExecute calls the listener without
 * a null check. The Context argument is not kept.
 */
package com.cylalix.wicity.home.sme.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.home.bean.AllWcity;
import com.cylalix.wicity.home.bean.Wcity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 企事业单位-城市信息管理类
 *
 *
 */
public class SMECityLoadManager {
	/** 请求JSON */
	private JSONObject jsonObject;
	private OnLoadListener mOnLoadListener;

	public SMECityLoadManager(Context context, JSONObject jo) {
		this.jsonObject = jo;
	}

	/**
	 * 启动任务，放在线程池中执行<br>
	 * 注意，与{@link SMECityManager#startLoad()}的区别
	 * <li>此处读的是原数据，不经过网络</li>
	 */
	public void startLoad() {
		JSONTask jsonTask = new JSONTask();
		// Each call makes a new task because an AsyncTask instance can execute only once.
		jsonTask.execute(jsonObject);
	}

	/**
	 *
	 * *
	 * <p>
	 * 描述: JSON解析完成监听
	 * </p>
	 *
	 * @param onLoadListener
	 */
	public void setLoadListener(OnLoadListener onLoadListener) {
		this.mOnLoadListener = onLoadListener;
	}

	/**
	 * *
	 * <p>
	 * 描述: 解析网络下载完成的json对象
	 * </p>
	 *
	 * @return
	 */
	private AllWcity paserAllWcity(JSONObject allJson) {
		// A null object gives null; absent fields fall back to optInt's 0 and to whatever
		// StringUtil.optString returns.
		AllWcity allWcity = null;
		if (allJson == null) {
			allWcity = null;
		} else {
			allWcity = new AllWcity();
			allWcity.setClienturl(StringUtil.optString(allJson, AllWcity.PRO_CLIENTURL));
			allWcity.setClientver(allJson.optInt(AllWcity.PRO_CLIENTVER));
			allWcity.setMsg(StringUtil.optString(allJson, AllWcity.PRO_MSG));
			allWcity.setStatus(StringUtil.optString(allJson, AllWcity.PRO_STATUS));
			// Only exactly 1 gives true; 0, 2 or a missing key give false.
			allWcity.setUpdateflag(integerToBoolean(allJson.optInt(AllWcity.PRO_UPDATEFLAG)));
			// 城市列表
			JSONArray citiesJsonArray = allJson
					.optJSONArray(AllWcity.PRO_CITIES);

			// A missing or non-array cities key leaves the list null rather than empty.
			final List<Wcity> wcities = paserCities(citiesJsonArray);

			allWcity.setWcities(wcities);
		}

		return allWcity;
	}

	/**
	 * *
	 * <p>
	 * 描述: 解析网络下载完成的城市信息
	 * </p>
	 *
	 * @param citiesJsonArray
	 * @return
	 */
	private List<Wcity> paserCities(JSONArray citiesJsonArray) {
		List<Wcity> wcities = null;
		if (citiesJsonArray == null) {
			wcities = null;
		} else {
			wcities = new ArrayList<Wcity>();
			for (int i = 0; i < citiesJsonArray.length(); i++) {
				// A non-object entry yields null here and still goes to StringUtil.optString, so
				// one Wcity is added for every array slot.
				JSONObject cityobject = citiesJsonArray.optJSONObject(i);
				Wcity wcity = new Wcity();
				wcity.setAreaCode(StringUtil.optString(cityobject,
						Wcity.PRO_AREACODE));
				wcity.setAreaName(StringUtil.optString(cityobject,
						Wcity.PRO_AREANAME));
				wcity.setAreaUrl(StringUtil.optString(cityobject,
						Wcity.PRO_AREAURL));
				wcities.add(wcity);
			}
		}
		return wcities;
	}

	private boolean integerToBoolean(int value) {
		if (1 == value)
			return true;
		else
			return false;
	}

	/***
	 *
	 * *
	 * <p>
	 * 描述:在后台线程中解析json
	 * </p>
	 *
	 *
	 */
	class JSONTask extends AsyncTask<JSONObject, Void, AllWcity> {

		@Override
		protected AllWcity doInBackground(JSONObject... params) {
			// Only the first argument is parsed; startLoad passes exactly one.
			return paserAllWcity(params[0]);
		}

		@Override
		protected void onPostExecute(AllWcity result) {
			// Runs on the UI thread; result is null when the input JSON was null.
			mOnLoadListener.onLoadComplete(result);
			super.onPostExecute(result);
		}

	}

	/**
	 * *
	 * <p>
	 * 描述: JSON解析完成监听
	 * </p>
	 */
	public interface OnLoadListener {
		/**
		 * * 描述:解析完成
		 *
		 * @param allWcity
		 */
		void onLoadComplete(AllWcity allWcity);

	}
}
