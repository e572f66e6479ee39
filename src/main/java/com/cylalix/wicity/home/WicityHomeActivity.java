/*
 * Runs the app's home screen: a three-page swipeable home with a title indicator, a custom popup
 * option menu, bottom tabs, location tracking while the screen is in the foreground, and a
 * client-update flow. On create it shows a what's-new dialog once per version code, then posts a
 * form to a city service. On a SUCCESS reply it loads channel business data, saves the client
 * version and download URL in ConfigManager, and offers a download if that version is newer.
 * Business data is shared through static fields on WicityLaunchActivity, and pages are told to
 * reload through broadcasts. The exit dialog uses a static listener that reaches this activity
 * through the static mContext.
 */
package com.cylalix.wicity.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Toast;

import com.mapabc.mapapi.location.LocationManagerProxy;
import com.mapabc.mapapi.map.MapActivity;
import com.cylalix.wicity.R;
import com.cylalix.wicity.WicityApplication;
import com.cylalix.wicity.app.gonggongwangdian.HomeSearchActivity;
import com.cylalix.wicity.common.WicityUtils;
import com.cylalix.wicity.common.download.DownloadPage;
import com.cylalix.wicity.common.update.OfflineDownloadEvent;
import com.cylalix.wicity.common.update.OfflineDownloadManager;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager.OnWebLoadListener;
import com.cylalix.wicity.core.manager.ConfigManager;
import com.cylalix.wicity.core.net.OnLoadListener;
import com.cylalix.wicity.core.net.ResourceLoader;
import com.cylalix.wicity.home.adapter.IPageAdapter;
import com.cylalix.wicity.home.bean.AllChannelBusiness;
import com.cylalix.wicity.home.bean.AllWcity;
import com.cylalix.wicity.home.bean.ClientUpdate;
import com.cylalix.wicity.home.login.WicityerLogin;
import com.cylalix.wicity.home.login.shiming.RealNameManager;
import com.cylalix.wicity.home.menu.HomeOptionMenu;
import com.cylalix.wicity.home.menu.HomeOptionMenu.MenuBodyAdapter;
import com.cylalix.wicity.home.nearby.LocationHelper;
import com.cylalix.wicity.home.services.SubmitStatisticsService;
import com.cylalix.wicity.home.share.HomeShareTypeListActivity;
import com.cylalix.wicity.home.sme.manager.SMEBusinessManager;
import com.cylalix.wicity.home.sme.manager.SMECityManager;
import com.cylalix.wicity.home.sns.HomeWicityerProfile;
import com.cylalix.wicity.home.views.BusinessView;
import com.cylalix.wicity.home.views.HomeCategoryList;
import com.cylalix.wicity.home.views.HomeFavoriteList;
import com.cylalix.wicity.home.views.HomeHotspotList;
import com.cylalix.wicity.home.views.IPageView;
import com.cylalix.wicity.home.views.ITitleFlowIndicator;
import com.cylalix.wicity.home.views.MyViewFlipper;
import com.cylalix.wicity.map.bean.MapLoactionTicBean;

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

/**
 * Serves as its own click listener for the bottom tabs; onClick maps each tab id to a page switch
 * or to another activity.
 */
public class WicityHomeActivity extends MapActivity implements
		View.OnClickListener
{

	private ITitleFlowIndicator mITitleFlowIndicator;
	private BusinessView mBusinessView;
	private HomeCategoryList mHomeCategoryList;
	private HomeFavoriteList mHomeFavoriteList;
	private HomeHotspotList mHomeHotspotList;
	/**
	 * Static so that the static exit listener and appExit can reach the live activity; it is
	 * reassigned in both onCreate and onResume.
	 */
	private static Context mContext = null;
	private MyViewFlipper mViewFlipper;
	private ConfigManager mConfigManager;
	/**
	 * A zero minimum distance and zero minimum time ask for location updates as often as the
	 * provider delivers them.
	 */
	private static final float mLocationUpdateMinDistance = 0;
	private static final long mLocationUpdateMinTime = 0;
	/**
	 * Created in onCreate with the API key from resources; updates are registered in onResume and
	 * removed in onPause.
	 */
	private LocationManagerProxy mLocationManager;
	private RealNameManager mRealNameManager;

	/**
	 * Upper bound of the update progress bar; a progress report at or above it dismisses the
	 * dialog instead of setting the bar.
	 */
	private static final int MAX_PROGRESS = 100;

	/**
	 * Rebuilt on every initDownload; the download callbacks always act on whichever dialog this
	 * field holds at that moment.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Anchor view the popup option menu is shown against in onMenuOpened.
	 */
	private View headerView;

	/**
	 * Set to 1 only when goToProfile sends the user to log in, so onActivityResult can tell that a
	 * login result should reopen the profile.
	 */
	private int request_code = 0;

	/**
	 * Filled only by showupdate after the city list loads, so a manual check made before that
	 * still sees null here.
	 */
	private String updateInfo;
	/**
	 * Holds two entries: index 0 is the version text split from updateInfo, and index 1 is the
	 * stored download URL.
	 */
	private String[] updates;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		// The window feature must be requested before setContentView, or the platform rejects it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_main);
		mLocationManager = LocationManagerProxy.getInstance(this,
				getResources().getString(R.string.mapabc_api_key));
		// Must run before showChangeNew, because init creates the mConfigManager that
		// showChangeNew reads.
		init();
		showChangeNew();
		// Starts the network chain: city list, then business data, update info and the update
		// prompt.
		loadCityList();
	}

	/**
	 * Shows the download prompt unless the stored "update notice" flag is already set. The flag is
	 * read before the dialog opens, and the checkbox writes it at once when toggled, so ticking it
	 * and then cancelling still suppresses later prompts.
	 */
	private void normalUpdate(final ClientUpdate update)
	{
		View view = LayoutInflater.from(WicityHomeActivity.this).inflate(
				R.layout.home_update, null);

		boolean isCheck = mConfigManager.isUpdateNotice();
		CheckBox box = (CheckBox) view.findViewById(R.id.checkAsk);
		box.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				mConfigManager.setUpdateNotice(isChecked);
			}
		});

		if (!isCheck)
		{
			AlertDialog.Builder aBuilder = new AlertDialog.Builder(
					WicityHomeActivity.this).setTitle(R.string.app_name)
					.setView(view)
					.setPositiveButton(R.string.wicity_ok,
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
									// Uses the real download URL that storeUpdateInfo put into the
									// ClientUpdate.
									startDownload(WicityHomeActivity.this,
											update.getRealdownloadUrl());
								}
							}).setNegativeButton(R.string.wicity_cancel, null);
			aBuilder.show();
		}

	}

	/**
	 * Shows the change notes once per version code. For example, with a stored history of 5 and an
	 * installed versionCode of 6 the dialog appears; OK or cancel stores 6, so it does not appear
	 * again.
	 */
	private void showChangeNew()
	{
		final int hisVer = mConfigManager.getHistoryVersion();
		final int curVer = getCurrentVer();
		String title = getCurrentVerString();
		// getCurrentVerString returns null when the package lookup fails, which leads to the
		// fallback title.
		if (TextUtils.isEmpty(title))
		{
			title = "升级提示";
		}
		else
		{
			// The title carries the "versionName-versionCode" string built by getCurrentVerString.
			title = "版本号：" + getCurrentVerString();
		}

		if (curVer > hisVer)
		{
			AlertDialog.Builder aBuilder = new AlertDialog.Builder(
					WicityHomeActivity.this);
			aBuilder.setTitle(title);
			aBuilder.setMessage(getString(R.string.update_change));
			aBuilder.setPositiveButton(R.string.wicity_ok,
					new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							mConfigManager.setHostoryVersion(curVer);
						}
					});

			AlertDialog alertDialog = aBuilder.create();
			alertDialog.show();
			// The cancel listener covers dismissal by the back key, so the version is still
			// recorded when OK is never pressed.
			alertDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener()
					{

						@Override
						public void onCancel(DialogInterface dialog)
						{
							mConfigManager.setHostoryVersion(curVer);
							dialog.dismiss();
						}
					});
		}
	}

	/**
	 * Returns the installed versionCode, or 0 when the package lookup fails.
	 */
	private int getCurrentVer()
	{
		int i = 0;
		try
		{
			PackageManager pm = this.getPackageManager();
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			i = info.versionCode;
		}
		catch (NameNotFoundException e)
		{
		}
		return i;
	}

	/**
	 * Returns "versionName-versionCode" for the installed package, or null when the lookup fails.
	 */
	private String getCurrentVerString()
	{
		String s = null;
		try
		{
			PackageManager pm = this.getPackageManager();
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			s = info.versionName + "-" + info.versionCode;
		}
		catch (NameNotFoundException e)
		{
		}
		return s;
	}

	/**
	 * Wires the home pages and the popup menu. Receivers registered here are unregistered in
	 * onDestroy, and the view flipper must be fetched after the category list is created because
	 * it comes from that list.
	 */
	private void init()
	{
		mITitleFlowIndicator = (ITitleFlowIndicator) this
				.findViewById(R.id.titleFlowIndicator);
		mBusinessView = (BusinessView) findViewById(R.id.workspace);
		mHomeFavoriteList = new HomeFavoriteList(this);
		mHomeFavoriteList.registerFavChangeReceiver();
		mHomeCategoryList = new HomeCategoryList(this);
		mHomeCategoryList.registerCityChangeReceiver();
		mHomeHotspotList = new HomeHotspotList(this);
		mConfigManager = new ConfigManager(this);
		mRealNameManager = RealNameManager.init(this);
		mRealNameManager.clearRealNameState();
		mViewFlipper = mHomeCategoryList.getMyViewFlipper();
		mViewFlipper.registerAdChangeReceiver();

		// List order sets the page indices: 0 is hotspots, 1 is categories and 2 is favorites; the
		// home tab in onClick relies on index 1.
		List<IPageView> pageViews = new ArrayList<IPageView>();
		pageViews.add(mHomeHotspotList);
		pageViews.add(mHomeCategoryList);
		pageViews.add(mHomeFavoriteList);
		IPageAdapter adapter = new IPageAdapter(this, pageViews);
		mBusinessView.setAdapter(adapter);
		mITitleFlowIndicator.setTitleProvider(adapter);
		mBusinessView.removeAllViews();
		mBusinessView.setAdapter(adapter);
		mBusinessView.setFlowIndicator(mITitleFlowIndicator);

		// strMenu and iconMenu are field initializers, so they are already set when init runs from
		// onCreate; their entries must stay parallel.
		bodyAdapter = new MenuBodyAdapter(this, strMenu, iconMenu, 13, Color.WHITE);
		// menu background passed as an ARGB colour value
		optionMenu = new HomeOptionMenu(this, new BodyClickEvent(),
				0x55123456, R.style.PopupAnimation);
		optionMenu.update();
		optionMenu.SetBodyAdapter(bodyAdapter);
		headerView = findViewById(R.id.header_layout);
	}

	HomeOptionMenu optionMenu;
	/**
	 * The label order must match the positions 0 to 5 handled in BodyClickEvent and the order of
	 * iconMenu.
	 */
	private String[] strMenu = { "账户管理", "缓存管理", "检查更新", "下载管理", "关于", "退出" };
	private int[] iconMenu = { R.drawable.pop_up_ico_user,
			R.drawable.pop_up_ico_temp, R.drawable.pop_up_ico_refresh,
			R.drawable.pop_up_ico_download, R.drawable.pop_up_ico_about,
			R.drawable.pop_up_ico_exit };
	MenuBodyAdapter bodyAdapter;

	/**
	 * Adds one placeholder item so the system menu key still reaches onMenuOpened, which shows the
	 * custom popup.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Toggles the popup menu. It is placed just above the bottom tab bar: that bar's height plus
	 * 12 pixels from the bottom of the screen. Returning false stops the system menu from opening.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu)
	{
		if (optionMenu != null)
		{
			if (optionMenu.isShowing())
			{
				optionMenu.dismiss();
			}
			else
			{
				optionMenu.showAtLocation(headerView, Gravity.BOTTOM, 0, this
						.findViewById(R.id.home_bottom).getHeight() + 12);
			}
		}
		return false;
	}

	/**
	 * Each position matches an index in strMenu; the popup is dismissed after every choice,
	 * including unknown positions.
	 */
	class BodyClickEvent implements OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			switch (position)
			{
			case 0:
				goToProfile();
				break;
			case 1:
				cacheManager();
				break;
			case 2:
				updateInfo();
				break;
			case 3:
				download();
				break;
			case 4:
				goAbout();
				break;
			case 5:
				appExit(WicityHomeActivity.this);
				break;

			default:
				break;
			}
			optionMenu.dismiss();
		}
	}

	/**
	 * Manual update check from the menu, using the values cached by showupdate. It ends in one of
	 * three results: a download offer when the installed app is updatable to that version, an
	 * "already latest" notice, or a failure notice when no info or URL is present.
	 */
	private void updateInfo()
	{
		if (!StringUtil.isNullOrWhitespaces(updateInfo))
		{
			// The version part of the stored "version#url" string must be a decimal integer, or
			// parseInt throws.
			final int ver = Integer.parseInt(updates[0]);
			final String url = updates[1];
			if (!StringUtil.isNullOrWhitespaces(url))
			{
				if (WicityUtils
						.isApplicationUpdatable(this, getPackageName(), ver))
				{
					AlertDialog.Builder aBuilder = new AlertDialog.Builder(
							WicityHomeActivity.this).setTitle("升级提示")
							.setMessage(R.string.found_new_version)
							.setPositiveButton(R.string.wicity_ok,
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											startDownload(
													WicityHomeActivity.this,
													url);
										}
									}).setNegativeButton(R.string.wicity_cancel,
									null);
					AlertDialog alertDialog = aBuilder.create();
					alertDialog.show();
				}
				else
				{
					showDialogupdate("目前版本已是最新版本！");
				}
			}
			else
			{
				showDialogupdate("检查失败！");
			}
		}
		else
		{
			showDialogupdate("检查失败！");
		}
	}

	/**
	 * Opens the progress dialog and starts the download, then sends a separate statistics request.
	 */
	public void startDownload(Context context, String url)
	{
		initDownload(context, url);
		tongjiProject();
	}

	/**
	 * Requests the download URL held in the static ClientUpdate without caching, but only when
	 * that URL is non-empty. The response body is only logged, and errors are ignored.
	 */
	private void tongjiProject()
	{
		if (WicityLaunchActivity.mClientUpdate != null
				&& !StringUtil.isNullOrEmpty(WicityLaunchActivity.mClientUpdate
						.getDownloadUrl()))
		{
			ResourceLoader
					.getInstance(WicityHomeActivity.this)
					.startLoadingResource(
							WicityLaunchActivity.mClientUpdate.getDownloadUrl(),
							ResourceLoader.LOAD_NO_CACHE, new OnLoadListener()
							{

								@Override
								public void data(byte[] data, int length,
										String url, int requestId)
								{
									Log.i("tongji------------", new String(data));
								}

								@Override
								public void error(int id, String msg,
										String url, int requestId)
								{

								}
							});
		}
	}

	/**
	 * Shows a horizontal progress dialog and starts download task 0. Both the cancel button and
	 * the back key cancel task 0, so the id here and in cancelDownload must stay the same.
	 */
	private void initDownload(Context context, String url)
	{
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle("版本升级");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMax(MAX_PROGRESS);
		mProgressDialog.setButton(getString(R.string.wicity_cancel),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						cancelDownload();
						dialog.dismiss();
					}
				});
		mProgressDialog.show();
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface dialog)
			{
				cancelDownload();
			}
		});
		OfflineDownloadManager.getInstance(context).startDownloadTask(0, url,
				new OfflineDownloadEvent()
				{

					@Override
					public void start(int busId)
					{
					}

					@Override
					public void progress(int busId, int progress)
					{
						// For example, a report of 42 sets the bar to 42 and a report of 100
						// dismisses the dialog; complete does nothing, so closing the dialog
						// depends on progress reaching MAX_PROGRESS.
						if (progress >= MAX_PROGRESS)
						{
							mProgressDialog.dismiss();
						}
						else
						{
							mProgressDialog.setProgress(progress);
						}
					}

					@Override
					public void error(int busId, int error)
					{
						// On failure the progress dialog is closed before the failure notice is
						// shown.
						mProgressDialog.dismiss();
						showDialogupdate("下载失败！");
					}

					@Override
					public void complete(int busId)
					{

					}

					@Override
					public void cancal(int busId)
					{
					}
				}, false);

	}

	/**
	 * Cancels by the same fixed task id 0 used in initDownload.
	 */
	private void cancelDownload()
	{
		OfflineDownloadManager.getInstance(this).cancelDownloadTask(0);
	}

	/**
	 * A one-button notice dialog with the same fixed title used by the other update dialogs.
	 */
	private void showDialogupdate(String msg)
	{
		AlertDialog.Builder aBuilder = new AlertDialog.Builder(
				WicityHomeActivity.this).setTitle("升级提示").setMessage(msg)
				.setPositiveButton(R.string.wicity_ok, null);
		AlertDialog alertDialog = aBuilder.create();
		alertDialog.show();
	}

	private void cacheManager()
	{
		Intent intent = new Intent(WicityHomeActivity.this,
				HomeCacheManagerActivity.class);
		startActivity(intent);
	}

	private void download()
	{
		Intent intent = new Intent(WicityHomeActivity.this, DownloadPage.class);
		startActivity(intent);
	}

	private void goAbout()
	{
		Intent intent = new Intent(WicityHomeActivity.this,
				HomeAboutActivity.class);
		startActivity(intent);
	}

	/**
	 * Ignores null fixes. Each new fix is copied into the static coordinate fields of
	 * WicityApplication and MapLoactionTicBean, sets the changeloction flag, and starts reverse
	 * geocoding for the new position.
	 */
	LocationListener locationListener = new LocationListener()
	{

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}

		@Override
		public void onProviderEnabled(String provider)
		{
		}

		@Override
		public void onProviderDisabled(String provider)
		{
		}

		@Override
		public void onLocationChanged(Location location)
		{
			if (location != null)
			{
				WicityApplication.currentLatitude = location.getLatitude();
				WicityApplication.currentLongitude = location.getLongitude();
				MapLoactionTicBean.currentLatitude = location.getLatitude();
				MapLoactionTicBean.currentLongitude = location.getLongitude();
				WicityApplication.changeloction = true;
				LocationHelper.geocodeAddr(getApplicationContext(),
						WicityApplication.currentLatitude,
						WicityApplication.currentLongitude);
			}
		}
	};

	/**
	 * Removing the listener here pairs with the registration in onResume, so no updates arrive
	 * while the screen is in the background.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		mLocationManager.removeUpdates(locationListener);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Only enabled providers are returned, and of those only "gps" and "lbs" get the listener;
		// any other provider is skipped.
		List<String> providers = mLocationManager.getProviders(true);
		for (String provider : providers)
		{
			if ("gps".equals(provider) || "lbs".equals(provider))
			{
				mLocationManager.requestLocationUpdates(provider,
						mLocationUpdateMinTime, mLocationUpdateMinDistance,
						locationListener);
			}
		}

		// Points the static context at this instance again and starts the statistics service on
		// every resume.
		mContext = this;
		if (mContext != null)
		{
			mContext.startService(new Intent(mContext,
					SubmitStatisticsService.class));
		}
	}

	/**
	 * Stops pending resource loads and undoes what init set up: it unregisters the three receivers
	 * and clears the real-name state.
	 */
	@Override
	protected void onDestroy()
	{
		ResourceLoader.getInstance(this).stopAllLoadingResource();
		mHomeFavoriteList.unregisterFavChangeReceiver();
		mHomeCategoryList.unregisterCityChangeReceiver();
		mViewFlipper.unregisterAdChangeReceiver();
		mRealNameManager.clearRealNameState();
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.home_tab_home:
			// Index 1 is the category page, given the order set in init.
			mBusinessView.setCurrentScreen(1);
			break;
		case R.id.home_tab_nearby:
			goToNearBy();
			break;
		case R.id.home_tab_integration:
			goToProfile();
			break;

		case R.id.home_tab_recommend:
			goToMore();
			break;
		}
	}

	private void goToNearBy()
	{
		Intent intent = new Intent(this, HomeSearchActivity.class);
		startActivity(intent);
	}

	/**
	 * Checks the static login flag. A user who is not logged in is sent to login for a result,
	 * with request_code marked so the result can reopen the profile; a logged-in user goes
	 * straight to the profile.
	 */
	private void goToProfile()
	{
		if (!WicityLaunchActivity.ifLogining)
		{
			request_code = 1;
			Intent intent = new Intent(this, WicityerLogin.class);
			startActivityForResult(intent, WicityerLogin.CODE_LOGIN);
		}
		else
		{
			//				已登陆
			Intent intentIntegration = new Intent(this,
					HomeWicityerProfile.class);
			startActivity(intentIntegration);
		}
	}

	private void goToMore()
	{
		String downUrl = mConfigManager.getDownloadUrl();
		Intent intentshare = new Intent(this, HomeShareTypeListActivity.class);
		// Passes the download URL stored by storeUpdateInfo to the share screen under the extra
		// key "downUrl".
		intentshare.putExtra("downUrl", downUrl);

		startActivity(intentshare);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// All three checks must hold, so a cancelled login or a result from another request does
		// not reopen the profile.
		if (resultCode == RESULT_OK && requestCode == WicityerLogin.CODE_LOGIN
				&& request_code == 1)
		{
			goToProfile();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The back key opens the exit confirmation instead of finishing the activity, and returning
	 * true consumes the event.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			appExit(this);
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Static so that the static appExit can use it. The positive button starts the statistics
	 * service and then finishes the activity held in mContext, so mContext must be an Activity at
	 * that moment.
	 */
	private static final DialogInterface.OnClickListener mOnExitDialogClickListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			switch (which)
			{
			case AlertDialog.BUTTON_POSITIVE:
				if (mContext != null)
				{
					mContext.startService(new Intent(mContext,
							SubmitStatisticsService.class));
				}
				((Activity) mContext).finish();
				break;
			case AlertDialog.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Static so it can be called with any context; the menu's exit item and the back key both use
	 * it. The message is formatted with the app name as its argument.
	 */
	public static void appExit(Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String appName = context.getString(R.string.app_name);
		builder.setTitle(appName);
		builder.setMessage(context.getString(R.string.exit_app_ensure, appName));
		builder.setPositiveButton(R.string.wicity_ok, mOnExitDialogClickListener);
		builder.setNegativeButton(R.string.wicity_cancel,
				mOnExitDialogClickListener);
		builder.show();
	}

	/**
	 * Posts the form from buildHttpEntity. Only a non-null reply with status SUCCESS goes on;
	 * others are ignored silently, and load errors are shown as a toast.
	 */
	private void loadCityList()
	{
		SMECityManager smeCityManager = new SMECityManager(this,
				"http://203.0.113.1:19091/sme/toclient/selectCityToClientPost.action");
		smeCityManager
				.setManagerListener(new OnWebLoadListener<AllWcity>()
				{

					@Override
					public void OnStart()
					{
					}

					@Override
					public void OnCancel()
					{
					}

					@Override
					public void OnError(String error)
					{
						Toast.makeText(WicityHomeActivity.this.getBaseContext(),
								error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void OnPaserComplete(AllWcity allWcity)
					{
						if (allWcity != null)
						{
							if (allWcity.getStatus().equals("SUCCESS"))
							{
								// storeUpdateInfo must come before showupdate, because showupdate
								// reads back what storeUpdateInfo saved.
								loadBusiness();
								storeUpdateInfo(allWcity);
								showupdate();
							}
						}
					}
				});
		smeCityManager.startManager(buildHttpEntity());
	}

	/**
	 * Saves the update data in two places: the static ClientUpdate used by the prompts, and
	 * ConfigManager as a "version#url" string. For example, version 12 with URL U is stored as
	 * "12#U", and U is also saved alone as the download URL.
	 */
	private void storeUpdateInfo(AllWcity allWcity)
	{
		WicityLaunchActivity.mClientUpdate = new ClientUpdate();
		WicityLaunchActivity.mClientUpdate.setClientVer(allWcity
				.getClientver());
		WicityLaunchActivity.mClientUpdate.setRealdownloadUrl(allWcity
				.getClienturl());
		WicityLaunchActivity.mClientUpdate
				.setForceUpdate(allWcity.isUpdateflag());

		mConfigManager.setUpdateInfo(allWcity.getClientver() + "#"
				+ allWcity.getClienturl());
		mConfigManager.setDownloadUrl(allWcity.getClienturl());
	}

	/**
	 * Builds a UTF-8 form body from fixed key/value pairs. HashMap iteration gives no set
	 * parameter order, and the method returns null if the encoding cannot be created.
	 */
	private HttpEntity buildHttpEntity()
	{
		UrlEncodedFormEntity ent = null;
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		String res = width + "*" + height;
		String deviceName = Build.MANUFACTURER;
		String deviceModel = Build.MODEL;
		String deviceVersion = Build.VERSION.RELEASE;

		Map<String, String> map = new HashMap<String, String>();
		map.put("os", "android");
		map.put("osver", "2.2");
		map.put("res", "480*800");
		map.put("brand", "");
		map.put("mobilever", "");
		map.put("province", "上海市");
		map.put("frameversion", "3.0");
		map.put("categoryOS", "android");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Set<String> set = map.keySet();
		for (Iterator<String> it = set.iterator(); it.hasNext();)
		{
			final String key = it.next();
			params.add(new BasicNameValuePair(key, map.get(key)));
		}
		try
		{
			ent = new UrlEncodedFormEntity(params, "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return ent;
	}

	/**
	 * Requests channel data for a fixed city code and saves the code, URL and name in config
	 * first. On a parsed reply it stores the result in a static field and broadcasts two actions
	 * so the favorite and category pages can reload; errors are ignored.
	 */
	private void loadBusiness()
	{
		String url = "http://203.0.113.2:20087/sme/toclient/selectChannelInfo.action?"
				+ "os="
				+ "android"
				+ "&categoryOS="
				+ "android"
				+ "&osver="
				+ "2.2"
				+ "&res="
				+ "480*800"
				+ "&mobilever="
				+ ""
				+ "&frameversion="
				+ "3.0" + "&brand=" + "" + "&cityCode=" + "310000";

		mConfigManager.setSMECityCode("310000");
		mConfigManager.setSMECityURL(url);
		mConfigManager.setSMECityName("上海市");
		SMEBusinessManager smeBusinessManager = new SMEBusinessManager(this, url);
		smeBusinessManager
				.setManagerListener(new OnWebLoadListener<AllChannelBusiness>()
				{

					@Override
					public void OnStart()
					{
					}

					@Override
					public void OnCancel()
					{
					}

					@Override
					public void OnError(String error)
					{

					}

					@Override
					public void OnPaserComplete(
							AllChannelBusiness allChannelBusiness)
					{
						WicityLaunchActivity.sAllChannelBusiness = allChannelBusiness;
						refFAVView();
						refCategoryList();
					}

				});
		smeBusinessManager.startManager(ResourceLoader.LOAD_NO_CACHE);
	}

	/**
	 * Broadcasts the favorite-change action so the pages listening for it reload.
	 */
	private void refFAVView()
	{
		Intent intent = new Intent("intent.action.wicity.favorite.change");
		sendBroadcast(intent);
	}

	/**
	 * Broadcasts the city-change action so the pages listening for it reload.
	 */
	private void refCategoryList()
	{
		Intent intent = new Intent("intent.action.wicity.city.change");
		sendBroadcast(intent);
	}

	/**
	 * Reads back the saved update data, for example "12#U" gives updates of "12" and U. It prompts
	 * through normalUpdate only when the installed package is updatable to that version; otherwise
	 * it shows nothing.
	 */
	private void showupdate()
	{
		updateInfo = mConfigManager.getUpdateInfo();
		updates = new String[2];
		updates[0] = updateInfo.split("#")[0];
		updates[1] = mConfigManager.getDownloadUrl();

		if (!StringUtil.isNullOrWhitespaces(updateInfo))
		{
			final int ver = Integer.parseInt(updates[0]);
			final String url = updates[1];
			if (!StringUtil.isNullOrWhitespaces(url))
			{
				if (WicityUtils
						.isApplicationUpdatable(this, getPackageName(), ver))
				{
					normalUpdate(WicityLaunchActivity.mClientUpdate);
				}
			}
		}
	}

}
