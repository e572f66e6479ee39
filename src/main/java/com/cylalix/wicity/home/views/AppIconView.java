/*
 * Grid cell for one Business entry: the constructor inflates home_grid_item, and notifyIcon fills
 * the icon, name, badge and download row from the Business. When the package name ends in
 * "plugin", install state and version come from the app id; otherwise the package is checked as an
 * installed application. Icons of uninstalled entries are shown greyscale. While attached to a
 * window, the cell listens for download progress and install broadcasts carrying this cell's app
 * id, and an install broadcast reruns notifyIcon to refresh the badge and colour.
 */
package com.cylalix.wicity.home.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylalix.wicity.R;
import com.cylalix.wicity.common.WicityUtils;
import com.cylalix.wicity.core.FileSystemUtil;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.api.Utility;
import com.cylalix.wicity.core.manager.ThemeManager;
import com.cylalix.wicity.core.views.WebImageView;
import com.cylalix.wicity.home.bean.Business;

public class AppIconView extends LinearLayout {

	WebImageView icon;
	final ProgressBar pBar;
	TextView category;
	private View download;
	private TextView downedupdate;
	private TextView totalTv;
	private TextView curTv;
	/**
	 * Set by notifyIcon from the Business; both receivers compare the incoming "id" extra against
	 * it.
	 */
	private String appId;
	public static final String DOWNLOAD = "app.plugin.download";

	ThemeManager mThemeManager = ThemeManager.getInstance();
	private Business business;

	public AppIconView(Context context, Business business) {
		this(context, null, business);
	}

	public AppIconView(Context context, AttributeSet attrs, Business business) {
		super(context, attrs);
		this.business = business;
		inflate(context, R.layout.home_grid_item, this);
		download = findViewById(R.id.download);
		icon = (WebImageView) findViewById(R.id.imageView1);
		pBar = (ProgressBar) findViewById(R.id.progressBar1);
		category = (TextView) findViewById(R.id.textView1);
		totalTv = (TextView) findViewById(R.id.total);
		curTv = (TextView) findViewById(R.id.cur);
		downedupdate = (TextView) findViewById(R.id.downedupdate);
		notifyIcon();
	}

	private void notifyIcon() {
		boolean isAppInstall = false;
		appId = business.getAppid();
		String pkg = business.getPackagename();
		// Cleared first so that a rerun after an install restores full colour; the grey filter is
		// added back below only while still uninstalled.
		icon.clearColorFilter();
		if (pkg.endsWith("plugin")) {
			isAppInstall = Utility.isAppInstalled(appId);
			int appv = Utility.getAppVersion(appId);

			// Update badge: for example, installed version 3 with clientversion "5" shows "1". The
			// version is parsed as a decimal int.
			if (!StringUtil.isNullOrEmpty(business.getClientversion())
					&& isAppInstall
					&& appv < Integer
							.parseInt(business.getClientversion())) {
				downedupdate.setText("1");
				downedupdate.setVisibility(View.VISIBLE);
			} else {
				downedupdate.setVisibility(View.GONE);
			}

			// Checked after the update badge and can replace it. It needs the app to be
			// uninstalled, so the two badges never match together.
			if (!StringUtil.isNullOrEmpty(business.getClientversion())
					&& business.getClientversion().trim().equals("0")
					&& !isAppInstall) {
				downedupdate.setText("new");
				downedupdate.setVisibility(View.VISIBLE);
			}

		} else {
			isAppInstall = WicityUtils.isApplicationInstalled(getContext(), pkg);
			downedupdate.setVisibility(View.GONE);
		}
		// Grey out icons of apps that are not installed
		if (!isAppInstall) {
			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation(0);
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
			icon.setColorFilter(filter);
		}
		String iconUrl = business.getBusinessicon();
		// For http URLs a theme drawable named after the file wins over downloading.
		// ".../12_weather.png" gives "12_weather.png", then "weather.png", then "weather". A blank
		// value gets the default icon.
		if (StringUtil.isNullOrWhitespaces(iconUrl) || iconUrl.startsWith("http")) {
			if (StringUtil.isNullOrWhitespaces(iconUrl)) {
				icon.setImageDrawable(mThemeManager.getDrawable("bus_icon"));
			} else {
				String iconName = iconUrl.substring(
						iconUrl.lastIndexOf("/") + 1, iconUrl.length());
				String resFileName = iconName.substring(
						iconName.indexOf("_") + 1, iconName.length());
				int dot = resFileName.lastIndexOf(".");
				String res_name = dot < 0 ? resFileName : resFileName.substring(0, dot);
				Drawable drawable = mThemeManager.getDrawable(res_name);
				if (drawable == null) {
					icon.setURLAsync(iconUrl);
				} else {
					icon.setImageDrawable(drawable);
				}
			}
		} else {
			// A non-blank value without an http prefix is used directly as a theme drawable name.
			icon.setImageDrawable(mThemeManager.getDrawable(iconUrl));
		}

		category.setText(business.getBusinessname());
		// Reset on every call, so rerunning after an install also hides the download progress row.
		pBar.setProgress(0);
		download.setVisibility(View.GONE);
	}

	/**
	 * Receivers follow the window lifetime: registered on each attach and removed on detach.
	 */
	@Override
	protected void onAttachedToWindow() {
		registerDownloadReceiver();
		registerInstallReceiver();
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregister errors are swallowed, for example when a receiver was not registered, so
		// super.onDetachedFromWindow always runs.
		try{
		  unregisterInstallReceiver();
		  unregisterDownloadReceiver();
		}catch (Exception e) {
			
		}
		super.onDetachedFromWindow();

	}

	private final BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String progress = intent.getStringExtra("key");
			String id = intent.getStringExtra("id");

			// Only broadcasts with this cell's app id and a non-blank progress extra update the
			// views.
			if ((DOWNLOAD.equals(action)) && (!StringUtil.isNullOrWhitespaces(id))
					&& (id.equals(appId)) && !StringUtil.isNullOrWhitespaces(progress)) {
				// Extra has the form "total#current"
				String[] ints = progress.split("#");
				// An extra of "2048#512" gives total 2048 and current 512, so the bar shows 25%. A
				// missing '#' or a non-number throws, is logged, and the views stay unchanged.
				try {
					int total = Integer.parseInt(ints[0]);
					int cur = Integer.parseInt(ints[1]);
					download.setVisibility(View.VISIBLE);
					// A total of -1 skips the size labels but still sets the bar's max and
					// progress.
					if (total != -1) {
						totalTv.setText(FileSystemUtil.formatFileSize2(total));
						curTv.setText(context.getString(R.string.has_download,
								FileSystemUtil.formatFileSize2(cur)));
					}
					pBar.setMax(total);
					pBar.setProgress(cur);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private final BroadcastReceiver mInstallReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String id = intent.getStringExtra("id");
			if (("com.cylalix.wicity.install.action".equals(action))
					&& (!StringUtil.isNullOrWhitespaces(id)) && id.equals(appId)) {
				// A matching install broadcast recomputes install state, badge, colour filter and
				// icon.
				notifyIcon();
			}
		}
	};

	public void registerDownloadReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DOWNLOAD);
		getContext().registerReceiver(mDownloadReceiver, intentFilter);
	}

	public void unregisterDownloadReceiver() {
		getContext().unregisterReceiver(mDownloadReceiver);
	}

	public void registerInstallReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.cylalix.wicity.install.action");
		getContext().registerReceiver(mInstallReceiver, intentFilter);
	}

	public void unregisterInstallReceiver() {
		getContext().unregisterReceiver(mInstallReceiver);
	}
}
