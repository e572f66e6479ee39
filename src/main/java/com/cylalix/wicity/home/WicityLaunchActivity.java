/*
 * Shows a themed loading animation, over a cached launch image when one is still in the image
 * cache, while it fetches the channel business list. It then opens either the first-launch guide
 * or the home screen and finishes itself. onCreate sets up the view and the pre-draw hook that
 * starts the animation, then makes the first loadBusiness call. The list result is kept in the
 * static sAllChannelBusiness. Update details from the city-list or update requests go to the
 * static mClientUpdate and to ConfigManager, and both of those requests can lead on to
 * loadBusiness.
 */
package com.cylalix.wicity.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cylalix.wicity.R;
import com.cylalix.wicity.core.LoadLocalJson;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager.OnWebLoadListener;
import com.cylalix.wicity.core.manager.ConfigManager;
import com.cylalix.wicity.core.manager.ImageManager;
import com.cylalix.wicity.core.manager.ThemeManager;
import com.cylalix.wicity.core.net.ResourceLoader;
import com.cylalix.wicity.home.bean.AllChannelBusiness;
import com.cylalix.wicity.home.bean.AllWcity;
import com.cylalix.wicity.home.bean.ClientUpdate;
import com.cylalix.wicity.home.manager.LoadingBgManager;
import com.cylalix.wicity.home.manager.SMEBreakUpApkManager;
import com.cylalix.wicity.home.sme.manager.SMEBusinessLoadManager;
import com.cylalix.wicity.home.sme.manager.SMEBusinessLoadManager.OnLoadListener;
import com.cylalix.wicity.home.sme.manager.SMEBusinessManager;
import com.cylalix.wicity.home.sme.manager.SMECityManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WicityLaunchActivity extends Activity implements
		OnPreDrawListener {

	/**
	 * Created in onCreate and used by the store methods, loadBusiness, changeLoading and goToHome,
	 * so it must exist before any of them runs.
	 */
	private ConfigManager mConfigManager;

	/**
	 * Stays true until the first onPreDraw call starts the animation.
	 */
	private boolean mFirst = true;

	/**
	 * Taken from loadImageView's background in onCreate, so the theme drawable named
	 * launch_animation must be an AnimationDrawable or the cast throws ClassCastException.
	 */
	private AnimationDrawable animationDrawable;

	private ImageView loadImageView;
	private LinearLayout loading_LinearLayout;

	public static final String url = "http://203.0.113.1:19091/sme/toclient/selectCityToClientPost.action";

	/**
	 * Static, so the value outlives this activity, which finishes in goToHome. Set by loadBusiness
	 * and loadFromSME, and it can hold a null or empty model when the retry also comes back empty.
	 */
	public static AllChannelBusiness sAllChannelBusiness;

	/**
	 * Shared by every instance. storeUpdateInfo replaces it, while storeUpdatePartInfo reuses it
	 * and overwrites four of its fields.
	 */
	public static ClientUpdate mClientUpdate;
	public static Boolean ifLogining = false;
	public static List<Activity> LoginActivityList = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.wicity_launch);
		loadImageView = (ImageView) findViewById(R.id.loading_View);
		loadImageView.setBackgroundDrawable(ThemeManager.getInstance()
				.getDrawable("launch_animation"));
		animationDrawable = (AnimationDrawable) loadImageView.getBackground();

		// The listener is never removed, so onPreDraw runs before every frame and mFirst limits
		// the start to one call.
		loadImageView.getViewTreeObserver().addOnPreDrawListener(this);

		loading_LinearLayout = (LinearLayout) findViewById(R.id.loading_LinearLayout);

		mConfigManager = new ConfigManager(this);
		// Runs before loadBusiness so that any cached launch image is already the background while
		// the request is pending.
		changeLoading(loading_LinearLayout);
		loadBusiness();
	}

	private void loadCityList() {
		SMECityManager cityManager = new SMECityManager(this, url);
		cityManager
				.setManagerListener(new OnWebLoadListener<AllWcity>() {

					@Override
					public void OnStart() {
					}

					@Override
					public void OnCancel() {
					}

					@Override
					public void OnError(String errorMsg) {
						// 获取城市列表失败，提示错误信息
						Toast.makeText(getBaseContext(), errorMsg,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void OnPaserComplete(AllWcity allWcity) {
						// The status must equal "SUCCESS" exactly; a null model or any other
						// status does nothing further.
						if (allWcity != null
								&& allWcity.getStatus().equals("SUCCESS")) {
							loadBusiness();
							storeUpdateInfo(allWcity);
						}
					}
				});
		// The request body is the form built by buildHttpEntity, passed on unchanged even when it
		// is null.
		cityManager.startManager(buildHttpEntity());
	}

	private void requestUpdate() {
		String url = "http://203.0.113.2:9018/flyingCity2/clientDownloadAction/clientDownload.action?version=1";

		// Results arrive at onWebLoadListener, which stores the update details and then moves on
		// to loadBusiness.
		SMEBreakUpApkManager smeManager = new SMEBreakUpApkManager(this, url);
		smeManager.setManagerListener(onWebLoadListener);
		smeManager.startManager(ResourceLoader.LOAD_NO_CACHE);

	}

	private OnWebLoadListener<ClientUpdate> onWebLoadListener = new OnWebLoadListener<ClientUpdate>() {

		@Override
		public void OnStart() {

		}

		@Override
		public void OnCancel() {

		}

		@Override
		public void OnError(String errorMsg) {

			// A failed update check does not stop the launch; loading continues with the business
			// list.
			loadBusiness();
		}

		@Override
		public void OnPaserComplete(ClientUpdate clientUpdate) {
			// A null result skips storing but still continues to loadBusiness.
			if (clientUpdate != null) {
				storeUpdatePartInfo(clientUpdate);
			}
			loadBusiness();
		}

	};

	@Override
	protected void onDestroy() {
		// Only logs whether the loading layout still has a background before normal teardown.
		Log.e("clear","freeImageViewImage(final View view)");
		Drawable drawable = loading_LinearLayout.getBackground();
		if (drawable != null) {
			Log.e("clear","drawable != null");
		}
		super.onDestroy();
	}

	private void storeUpdatePartInfo(ClientUpdate clientUpdate) {
		// Reuses the shared instance when one exists, so any fields not copied here keep their
		// earlier values.
		if (mClientUpdate == null) {
			mClientUpdate = new ClientUpdate();
		}
		mClientUpdate.setClientVer(clientUpdate.getClientVer());
		mClientUpdate.setRealdownloadUrl(clientUpdate.getRealdownloadUrl());
		mClientUpdate.setDownloadUrl(clientUpdate.getDownloadUrl());
		mClientUpdate.setForceUpdate(clientUpdate.isForceUpdate());

		// Stored as the version and the real download URL joined by "#". For example, version 3
		// and URL u give "3#u".
		mConfigManager.setUpdateInfo(clientUpdate.getClientVer() + "#"
				+ clientUpdate.getRealdownloadUrl());
		mConfigManager.setDownloadUrl(clientUpdate.getRealdownloadUrl());
	}

	// 保存服务器信息
	private void storeUpdateInfo(AllWcity allWcity) {
		// A fresh object replaces any earlier one, so its download URL stays unset; only the
		// version, the real URL and the force flag come from the city list.
		mClientUpdate = new ClientUpdate();

		mClientUpdate.setClientVer(allWcity.getClientver());
		mClientUpdate.setRealdownloadUrl(allWcity.getClienturl());
		mClientUpdate.setForceUpdate(allWcity.isUpdateflag());

		mConfigManager.setUpdateInfo(allWcity.getClientver() + "#"
				+ allWcity.getClienturl());
		mConfigManager.setDownloadUrl(allWcity.getClienturl());
	}

	private HttpEntity buildHttpEntity() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();// 手机屏幕的宽度
		int height = display.getHeight();// 手机屏幕的高度
		// Joins width and height with "*"; for example, 480 and 800 give "480*800".
		String res = new StringBuilder(String.valueOf(width)).append("*")
				.append(height).toString();
		String brand = Build.MANUFACTURER;
		String mobilever = Build.MODEL;
		String osver = Build.VERSION.RELEASE; // 系统版本

		// The form sent is built from these fixed entries.
		Map<String, String> map = new HashMap<String, String>();
		map.put("os", "android");
		map.put("osver", "2.2");
		map.put("res", "480*800");
		map.put("brand", "");
		map.put("mobilever", "");
		map.put("province", "\u4e0a\u6d77\u5e02");
		map.put("frameversion", "3.0");
		map.put("categoryOS", "android");

		UrlEncodedFormEntity entity = null;
		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
		Set<String> set = map.keySet();
		// HashMap iteration order is not defined, so the pairs may appear in the body in any
		// order.
		for (Iterator<String> it = set.iterator(); it.hasNext();) {
			String key = it.next();
			nvpList.add(new BasicNameValuePair(key, map.get(key)));
		}
		// If the charset is rejected, the exception is printed and null is returned.
		try {
			entity = new UrlEncodedFormEntity(nvpList, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}

	private void loadBusiness() {
		// 桌面分类 资源地址
		String businessUrl = "http://203.0.113.2:20087/sme/toclient/selectChannelInfo.action?os=android&categoryOS=android&osver=2.2&res=480*800&mobilever=&frameversion=3.0&brand=&cityCode=310000";
		// The fixed city code, URL and name are saved before the request, so they are in place
		// however the load ends.
		mConfigManager.setSMECityCode("310000");
		mConfigManager.setSMECityURL(businessUrl);
		mConfigManager.setSMECityName("上海市");
		// Final so that the anonymous listener can restart this same manager for its retry.
		final SMEBusinessManager businessManager = new SMEBusinessManager(this,
				businessUrl);
		businessManager.setManagerListener(new OnWebLoadListener<AllChannelBusiness>() {

			// Each loadBusiness call makes a new listener, so each call gets its own single retry.
			private boolean mRetried;

			@Override
			public void OnStart() {

			}

			@Override
			public void OnCancel() {

			}

			@Override
			public void OnError(String errorMsg) {
				// 获取业务列表失败，提示后进入主页，主页会再次加载
				Toast.makeText(getBaseContext(), "获取业务列表失败！",
						Toast.LENGTH_SHORT).show();
				goToHome();
			}

			@Override
			public void OnPaserComplete(
					AllChannelBusiness model) {
				// Stored before the check, so an empty result is kept too.
				sAllChannelBusiness = model;
				if (model != null
						&& model.getChannelbusiness() != null
						&& model.getChannelbusiness().size() != 0) {
					goToHome();
				} else if (!mRetried) {
					// A null or empty result restarts the same manager once with LOAD_DEFAULT, which asks
					// the network first. Another empty result is handled like an error.
					mRetried = true;
					businessManager.startManager(ResourceLoader.LOAD_DEFAULT);
				} else {
					// Shows the same toast and goes home; OnError never reads its message, so null
					// does no harm.
					OnError(null);
				}

			}
		});
		// The first attempt uses LOAD_CACHE_ELSE_NETWORK, and the one retry uses LOAD_DEFAULT.
		businessManager.startManager(ResourceLoader.LOAD_CACHE_ELSE_NETWORK);
	}

	private void loadFromSME() {
		// Builds the business model from the bundled raw resource instead of the network, and goes
		// home once SMEBusinessLoadManager reports completion.
		JSONObject object = LoadLocalJson.loadJSONObject(this, R.raw.bus);
		SMEBusinessLoadManager manager = new SMEBusinessLoadManager(this,
				object);
		manager.setLoadListener(new OnLoadListener() {

			@Override
			public void onLoadComplete(AllChannelBusiness model) {
				sAllChannelBusiness = model;
				goToHome();
			}
		});
		manager.startLoad();
	}

	protected void goToHome() {
		// Called only to fetch the cached launch image bean; its return value is not kept.
		LoadingBgManager.getInstance().getBeanBg(getApplicationContext());// 获取缓存启动图片
		Intent intent = new Intent();
		// isFirstLaunch picks the guide on a first launch and the home screen otherwise.
		if (mConfigManager.isFirstLaunch()) {// 第一次启动
			intent.setClass(this, HomeGuideActivity.class);
		} else {
			intent.setClass(this, WicityHomeActivity.class);
		}
		startActivity(intent);
		// finish removes this screen, so Back from the next activity does not return to the
		// loader.
		finish();
	}

	// 首次绘制前启动加载动画
	@Override
	public boolean onPreDraw() {
		// Returning true lets every frame draw, and the flag makes start run once.
		if (mFirst) {
			animationDrawable.start();
			mFirst = false;
		}
		return true;
	}

	private void changeLoading(View loading_LinearLayout) {
		// getHashLoadUrl returns the stored URL of a cached loading image. Nothing is changed when
		// it is null or empty.
		if (!StringUtil.isNullOrEmpty(mConfigManager.getHashLoadUrl())) {
			// Looked up in ImageManager's cache by the stored URL.
			Bitmap loadbitmap = ImageManager.getInstance()
					.loadBitmapFromCacheByUrl(mConfigManager.getHashLoadUrl());
			// A missing or recycled bitmap clears both the URL and the load date, so later
			// launches skip this lookup while the URL stays empty.
			if (loadbitmap == null || loadbitmap.isRecycled()) {
				mConfigManager.setHashLoadUrl("");
				mConfigManager.setLoadDate("");
			} else {
				 // The layout passed in as the parameter shows the cached image as its background.
				 BitmapDrawable bd=new BitmapDrawable(loadbitmap);
                 loading_LinearLayout.setBackgroundDrawable(bd);
			}
		}
	}
}
