/*
 * Routes download broadcasts. The list and open actions clear a finished row's visibility flag,
 * cancel its notification and show the download page, while the hide action only clears the flag.
 * A network-up connectivity change, or a wakeup action, starts DownloadService. A successful
 * completion broadcast sends the saved file either to plugin unpacking or to the package
 * installer. The intent's data URI names one row of the downloads provider and serves both as the
 * row to query and as the notification id. Plugin unpacking runs in installTask so that the file
 * work happens off the receiver's main thread.
 */
package com.cylalix.wicity.common.download;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

/**
 * 广播处理类
 */
public class DownloadReceiver extends BroadcastReceiver {
	
	private static final String TAG = DownloadReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Uri uri = intent.getData();
		
		// List and open take the same path, and both need the data URI to name a download row,
		// because openDownloadPage queries that row and parses its id.
		if ("com.cylalix.wicity.intent.action.DOWNLOAD_LIST".equals(action)) {
			Log.v(TAG,"onReceive::Constants.ACTION_LIST");
			openDownloadPage(context, uri);
		} else if ("com.cylalix.wicity.intent.action.DOWNLOAD_OPEN".equals(action)) {
			Log.v(TAG,"onReceive::Constants.ACTION_OPEN");
			openDownloadPage(context, uri);
		} else if ("com.cylalix.wicity.intent.action.DOWNLOAD_HIDE".equals(action)) {
			Log.v(TAG, "Receiver hide for " + intent.getData());
			hideCompleted(context, uri);
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			Log.v(TAG, "Receiver onConnectivity");
			if (Helpers.isNetworkAvailable(context)) {
				Log.i(TAG, "Broadcast: Network Up");
				context.startService(new Intent(context,DownloadService.class));
			} else {
				Log.i(TAG, "Broadcast: Network Down");
			}
		} else if ("com.cylalix.wicity.intent.action.DOWNLOAD_WAKEUP".equals(action)) {
			Log.v(TAG, "Receiver retry");
			context.startService(new Intent(context,DownloadService.class));
		} else if ("com.cylalix.wicity.intent.action.DOWNLOAD_COMPLETETORECEIVER".equals(action)) {
			Log.d(TAG, "Receiver ACTION_DOENLOAD_COMPLETETORECEIVER");
			intent.getStringExtra("download_url");
			// A missing status falls back to STATUS_UNKNOWN_ERROR, so an incomplete broadcast does
			// nothing. Only plugin == 1 selects unpacking; any other value, including the default
			// 0, opens the file with the package installer.
			int status = intent.getIntExtra("status", Downloads.STATUS_UNKNOWN_ERROR);
			String file_path = intent.getStringExtra("file_path");
			int isplugin = intent.getIntExtra("plugin", 0);
			String appid = intent.getStringExtra("app_id");
			
			if (status == Downloads.STATUS_SUCCESS) {
				if (file_path != null && !TextUtils.isEmpty(file_path)) {
					if (isplugin == 1) {
						new installTask(context,file_path,appid).execute();
					}else {
						DownloadUtils.onOpen(context, file_path);
					}
				}
			}
		}
	}
	
	/**
	 * Clears the row's visibility, then cancels the notification whose id is the URI's last
	 * numeric segment; for example, .../42 cancels notification 42. NEW_TASK is set because a
	 * receiver's context has no activity task to start into.
	 */
	private void openDownloadPage(Context context, Uri uri) {
		hideCompleted(context, uri);
		NotificationManager notMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notMgr != null) {
			notMgr.cancel((int) ContentUris.parseId(uri));
		}
		
		Intent pageView = new Intent(context, DownloadPage.class);
		pageView.setData(uri);
		pageView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(pageView);
	}
	
	/**
	 * Lowers visibility from 1 to 0 only when the row exists, its status counts as completed, and
	 * visibility is currently 1. Rows that are still running or already hidden are left unchanged.
	 * getColumnIndexOrThrow throws if either column is missing.
	 */
	private void hideCompleted(Context context, Uri uri) {
		Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int status_col_index = cursor.getColumnIndexOrThrow("status");
				int status = cursor.getInt(status_col_index);
				
				int visibility_col_index = cursor.getColumnIndexOrThrow("visibility");
				int visibility = cursor.getInt(visibility_col_index);
				
				if (Downloads.isStatusCompleted(status) && visibility == 1) {
					ContentValues values = new ContentValues();
					values.put("visibility", 0);
					context.getContentResolver().update(uri, values, null, null);
				}
			}
			cursor.close();
		}
	}

	/**
	 * Carries the context, archive path and app id to a background thread, where installPlugin
	 * unpacks the archive.
	 */
	class installTask extends AsyncTask<Void, Void, Void>{

		private Context context;
		private String filePath;
		private String appid;
		
		
		public installTask(Context context, String filePath, String appid) {
			super();
			this.context = context;
			this.filePath = filePath;
			this.appid = appid;
		}


		@Override
		protected Void doInBackground(Void... params) {
			DownloadUtils.installPlugin(context,filePath,appid);
			return null;
		}
		
	}
}
