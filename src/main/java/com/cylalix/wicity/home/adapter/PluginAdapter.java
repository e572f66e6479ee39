/*
 * Shows one row per plugin business with its icon, name, version text and an action button. The
 * icon follows the same rules as the app list: a plain value names a theme drawable, a blank value
 * uses bus_icon, and a URL is mapped to a bundled drawable by file name before it is fetched. The
 * button offers install when the app is not installed, update when the installed version is below
 * the server's, and uninstall otherwise. Its click listeners start a download or delete the
 * plugin's dex directory and send a broadcast.
 */
package com.cylalix.wicity.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cylalix.wicity.R;
import com.cylalix.wicity.common.download.DownloadBean;
import com.cylalix.wicity.common.download.DownloadUtils;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.api.Coreapi;
import com.cylalix.wicity.core.api.Utility;
import com.cylalix.wicity.core.manager.ThemeManager;
import com.cylalix.wicity.core.views.WebImageView;
import com.cylalix.wicity.home.bean.Business;

import java.io.File;
import java.util.List;

public class PluginAdapter extends ArrayAdapter<Business> {

	private LayoutInflater mInflater;
	private ThemeManager mThemeManager;

	public PluginAdapter(Context context, List<Business> objects) {
		super(context, 0, objects);
		mInflater = LayoutInflater.from(context);
		mThemeManager = ThemeManager.getInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Business business = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.plugin_item, null);
		}

		WebImageView pluginIco = (WebImageView) convertView.findViewById(R.id.plugin_ico);
		TextView pluginName = (TextView) convertView.findViewById(R.id.plugin_name);
		TextView pluginVer = (TextView) convertView.findViewById(R.id.plugin_ver);
		Button pluginBtn = (Button) convertView.findViewById(R.id.btn_plugin);
		pluginName.setText(business.getBusinessname());
		pluginVer.setText(getContext().getResources().getString(R.string.plugin_ver, business.getClientversion()));
		String icon_url = business.getBusinessicon();
		if (!StringUtil.isNullOrWhitespaces(icon_url) && !icon_url.startsWith("http")) {
			pluginIco.setImageDrawable(mThemeManager.getDrawable(icon_url));
		} else {
			if(StringUtil.isNullOrWhitespaces(icon_url)){
				pluginIco.setImageDrawable(mThemeManager.getDrawable("bus_icon"));
			}else{
				// For ".../7_weather.png" this gives "weather": the part up to and including the
				// first underscore, and the extension, are dropped.
				String iconName = icon_url.substring(icon_url.lastIndexOf("/")+1, icon_url.length());
				String resFileName = iconName.substring(iconName.indexOf("_")+1, iconName.length());
				int dot = resFileName.lastIndexOf(".");
				String res_name = dot < 0 ? resFileName : resFileName.substring(0, dot);
				Drawable drawable = mThemeManager.getDrawable(res_name);
				if(drawable == null){
					pluginIco.setURLAsync(icon_url);
				}else{
					pluginIco.setImageDrawable(drawable);
				}
			}
		}
		String appId = business.getAppid();
		if(Utility.isAppInstalled(appId)){
			// A client version that is null or not an integer leaves the server version at 1; for
			// example, a server value "3" against an installed version 2 shows update.
			int serviceVer = 1;
			try {
				serviceVer = Integer.parseInt(business.getClientversion());
			} catch (Exception e) {}
			if(Utility.getAppVersion(appId) < serviceVer){ // 要更新
				pluginBtn.setText(R.string.plugin_update);
				pluginBtn.setOnClickListener(new installListener(business));
			}else{ // 要卸载
				pluginBtn.setText(R.string.plugin_uninstall);
				pluginBtn.setOnClickListener(new uninstallListener(business));
			}
		}else{
			pluginBtn.setText(R.string.plugin_install);
			pluginBtn.setOnClickListener(new installListener(business));
		}
		
		return convertView;
	}
	
	/**
	 * Keeps the business captured when the row was bound, so a click downloads that row's client
	 * package.
	 */
	class installListener implements View.OnClickListener{

		private Business business;
		
		public installListener(Business business) {
			this.business = business;
		}
		
		@Override
		public void onClick(View v) {
			DownloadBean downloadBean = new DownloadBean();
			downloadBean.setDownloadUrl(business.getClientdownurl());
			downloadBean.setName(business.getBusinessname());
			// The plugin flag is 1 only when the package name is exactly "plugin".
			downloadBean.setPlugin((business.getPackagename().equals("plugin")?1:0));
			downloadBean.setAppid(business.getAppid());
			DownloadUtils.downloadApk(PluginAdapter.this.getContext(), downloadBean); 
		}
		
	}
	
	class uninstallListener implements View.OnClickListener{

		private Business business;
		
		public uninstallListener(Business business) {
			this.business = business;
		}
		
		@Override
		public void onClick(View v) {
			// Each plugin's dex directory is named after its app id.
			String dexPath = Coreapi.getDexDirectory() + File.separator + business.getAppid();
			File dexFile = new File(dexPath);
			if(dexFile.exists()){
				Utility.deleteDir(dexFile); // 删除
			}
			// 发送广播
			Intent intent = new Intent("com.cylalix.wicity.install.action");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("id", business.getAppid());
			getContext().sendBroadcast(intent);
			// Asks the list to bind its rows again, which runs the installed check for each button
			// once more.
			notifyDataSetChanged();
		}
		
	}
}
