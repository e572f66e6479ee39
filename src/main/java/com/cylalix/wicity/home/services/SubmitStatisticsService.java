/*
 * Sends a one-off device report in the background. Each start command runs `submit` on a new
 * thread. That thread picks an identifier from the telephony service and passes it, with the
 * configured city code, to CountTool.sendCount. If the reply is "0" it calls CountTool.reset(),
 * and then it stops the service.
 */
package com.cylalix.wicity.home.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cylalix.wicity.common.CountTool;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.manager.ConfigManager;

public class SubmitStatisticsService extends Service {
	
	
	private Runnable submit = new Runnable() {
		
		@Override
		public void run() {
			TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			ConfigManager configManager = new ConfigManager(SubmitStatisticsService.this); 
			
			String phone = tm.getLine1Number();
			// Each fallback runs only while the value is still null or empty, in this order: line
			// number, device id, subscriber id, then a fixed string. So sendCount never receives
			// an empty identifier.
			if (phone == null || StringUtil.isNullOrEmpty(phone)) {
				phone = tm.getDeviceId();
			}
			
			if (phone == null || StringUtil.isNullOrEmpty(phone)) {
				phone = tm.getSubscriberId();
			}
			
			if (phone == null || StringUtil.isNullOrEmpty(phone)) {
				phone = "10000000000";
			}
			
			String ret = CountTool.sendCount(phone, configManager.getCityCode());
			Log.e("TAG", ret);
			if (ret.equals("0")) {
				Log.e("TAG", ret);
				CountTool.reset();
			}
			
			
			// stopSelf is called from the worker thread, so the service ends after a report
			// whatever the reply was.
			stopSelf();
		}
	};

	@Override
	public void onCreate() {
		System.out.println("服务启动sub 1");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Every start command makes a new thread, so overlapping starts can run several reports at
		// the same time.
		Thread thread = new Thread(submit);
		thread.start();
		
		return START_STICKY;
	}

}
