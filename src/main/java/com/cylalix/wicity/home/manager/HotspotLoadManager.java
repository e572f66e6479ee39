/*
 * Fetches a hotspot activity list over the network without caching, parses it off the main thread
 * and reports the result to one registered listener. startLoad asks ResourceLoader for the
 * response. Its data callback turns the bytes into a JSONObject and starts a JSONPaserTask, which
 * builds HotspotItem objects in the background and passes the list on once it completes. The
 * listener should be set before startLoad, because OnStart only reaches a listener present at that
 * moment.
 */
package com.cylalix.wicity.home.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.cylalix.wicity.core.DataUtils;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.net.ResourceLoader;
import com.cylalix.wicity.home.bean.HotspotItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotspotLoadManager {
	/**
	 * OnLoadComplete may receive null, either after a network error or when the response has no
	 * items array.
	 */
	public interface OnLoadListener<T> {
		public void OnStart();

		public void OnLoadComplete(List<T> list);

		public void OnCancel();
	}

	private OnLoadListener<HotspotItem> mLoadListener;
	private Context mContext;
	private ResourceLoader mResourceLoader;
	JSONObject jsonObj;

	private HotspotItem paserHotspotItem(JSONObject jsonObject) {
		HotspotItem hotspotItem = new HotspotItem();
		hotspotItem.setId(jsonObject.optInt("ID"));
		hotspotItem.setTitle(jsonObject.optString("TITLE"));
		hotspotItem.setDate(jsonObject.optString("STIME"));
		String info = jsonObject.optString("INFO");
		if (!StringUtil.isNullOrEmpty(info)) {
			// INFO may hold a body and a real link separated by $$$, so "abc$$$ def " becomes body
			// "abc" and realurl "def". With the -1 limit the split always gives at least two
			// pieces once the marker is present, and anything after a second marker is dropped.
			if (info.contains("$$$")) {
				String[] arr = info.split("\\$\\$\\$", -1);
				hotspotItem.setBody(arr[0]);
				hotspotItem.setRealurl(arr[1].trim());
			} else {
				hotspotItem.setBody(info);
			}
		}
		hotspotItem.setDetail(jsonObject.optString("url"));
		hotspotItem.setImg(jsonObject.optString("IMG"));
		return hotspotItem;
	}

	private List<HotspotItem> paserHotspotList(JSONObject jsonObj) {
		List<HotspotItem> hotspotList = null;
		if (jsonObj != null) {
			JSONArray jsonArray = jsonObj.optJSONArray("items");
			if (jsonArray != null) {
				hotspotList = new ArrayList<HotspotItem>();
				for (int i = 0; i < jsonArray.length(); i++) {
					HotspotItem hotspotItem = paserHotspotItem(jsonArray
							.optJSONObject(i));
					hotspotList.add(hotspotItem);
				}
			}
		}
		return hotspotList;
	}

	public HotspotLoadManager(Context context) {
		mContext = context;
		mResourceLoader = ResourceLoader.getInstance(mContext);
	}

	public void startLoad() {
		mResourceLoader
				.startLoadingResource(
						"http://203.0.113.10/flyCityClientTest/services/getActivityList/310000",
						ResourceLoader.LOAD_NO_CACHE, onLoadListener);
		if (mLoadListener != null) {
			mLoadListener.OnStart();
		}
	}

	private com.cylalix.wicity.core.net.OnLoadListener onLoadListener = new com.cylalix.wicity.core.net.OnLoadListener() {
		@Override
		public void error(int statusCode, String description,
				String failingUrl, int index) {
			// 加载失败时同样通知监听者，列表为空
			if (mLoadListener != null) {
				mLoadListener.OnLoadComplete(null);
			}
		}

		@Override
		public void data(byte[] data, int length, String url, int index) {
			JSONObject jsonObject = DataUtils
					.stringToJsonObject(new String(data));
			// If stringToJsonObject cannot produce an object, no task starts and the listener
			// hears nothing for this response.
			if (jsonObject != null) {
				new JSONPaserTask().execute(jsonObject);
			}
		}

	};

	public void setHotspotLoadListener(OnLoadListener<HotspotItem> listener) {
		mLoadListener = listener;
	}

	private class JSONPaserTask extends
			AsyncTask<JSONObject, Void, List<HotspotItem>> {

		@Override
		protected List<HotspotItem> doInBackground(JSONObject... params) {
			return paserHotspotList(params[0]);
		}

		@Override
		protected void onCancelled() {
			if (mLoadListener != null) {
				mLoadListener.OnCancel();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<HotspotItem> result) {
			if (mLoadListener != null) {
				mLoadListener.OnLoadComplete(result);
			}
			super.onPostExecute(result);
		}

	}

}
