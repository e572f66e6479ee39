/*
 * Decides whether the device's coordinates fall in one accepted city, and closes the calling
 * screen if they do not. geocodeAddr resets the shared static state, sends the coordinates to a
 * reverse-geocoding web service, then stores the returned city in addr and sets isLocation on a
 * match; a network error also sets isLocation. checkLoction shows a blocking dialog while
 * isLocation is false, so a check made before the reply arrives sees the reset state.
 */
package com.cylalix.wicity.home.nearby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.net.OnLoadListener;
import com.cylalix.wicity.core.net.ResourceLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationHelper {

	/**
	 * Holds the Context from the last checkLoction call; the dialog listener casts it to Activity,
	 * so callers must pass an Activity.
	 */
	private static Context context;
	public static boolean isLocation = false;
	private static String addr = "";

	public static void checkLoction(Context mContext) {
		context = mContext;
		if (!isLocation) {
			showLocation(addr);
		}
	}

	private static void showLocation(String cityName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("位置提示：");
		// Tests the static addr instead of the cityName parameter; checkLoction passes addr, so
		// the two are equal.
		if (StringUtil.isNullOrEmpty(addr)) {
			builder.setMessage("手机定位没有匹配到城市，无法使用该业务");
		} else {
			builder.setMessage("您当前坐标位置显示," + cityName + " \n你不在上海本市，无法使用该业务");
		}
		builder.setPositiveButton("知道了", mOnExitDialogClickListener);
		builder.show();
	}

	private static final DialogInterface.OnClickListener mOnExitDialogClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			// BUTTON1 is the positive button set above, so pressing it closes the dialog and
			// finishes the screen.
			case DialogInterface.BUTTON1:
				dialog.dismiss();
				((Activity) context).finish();
				break;

			case DialogInterface.BUTTON2:
				dialog.dismiss();
				break;
			}
		}
	};

	public static final void geocodeAddr(Context mContext, double lat,
			double lon) {
		addr = "";
		isLocation = false;
		// A latitude or longitude of exactly zero sends no request, so isLocation stays false.
		if (lat != 0 && lon != 0) {
			String url = "http://api.map.baidu.com/geocoder?output=json&location="
					+ lat
					+ ",%20"
					+ lon
					+ "&key=YOUR_BAIDU_MAP_KEY";

			ResourceLoader mResourceLoader = ResourceLoader
					.getInstance(mContext);
			mResourceLoader.startLoadingResource(url,
					ResourceLoader.LOAD_NO_CACHE, new OnLoadListener() {
						@Override
						public void error(int code, String description,
								String failingUrl, int requestType) {
							isLocation = true;
						}

						@Override
						public void data(byte[] data, int requestType,
								String url, int id) {
							String json = new String(data);
							if (json == null) {
								json.equals("");
							}
							try {
								JSONObject obj = new JSONObject(
										json);
								if (obj.optString("status").equals("OK")) {
									addr = obj.optJSONObject("result")
											.optJSONObject("addressComponent")
											.optString("city");
									if (!StringUtil.isNullOrEmpty(addr)
											&& addr.equals("上海市")) {
										isLocation = true;
									}
								} else {
									addr = "";
								}
							} catch (JSONException e) {
								e.printStackTrace();
								addr = "";
							}
						}
					});
		}
	}
}
