/*
 * Base activity that holds a cancelable progress dialog and the shared ResourceLoader; when the
 * activity is destroyed, it stops all of that loader's pending loads so subclasses need not cancel
 * them.
 */
package com.cylalix.wicity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;

import com.cylalix.wicity.core.net.ResourceLoader;

public class WicityBaseCommenActivity extends Activity {

	private static final String TAG = WicityBaseCommenActivity.class.getSimpleName(); 

		
	private ProgressDialog mProgressDialog;
	private ResourceLoader mResourceLoader;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mResourceLoader = ResourceLoader.getInstance(this);
	}
	
	/**
	 * Each call creates a new dialog and replaces the field, so dismissDialog closes only the most
	 * recent one. A null title shows the default loading text, and creation errors are logged
	 * rather than thrown.
	 */
	protected void showDialog(CharSequence title) {
		try {
			mProgressDialog = ProgressDialog
					.show(this, null, title == null ? "正在加载..."
							: title);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		} catch (Exception e) {
			Log.d(TAG, "progressDialog error", e);
		}
	}
	
	protected void showDialog() {
		showDialog(null);
	}

	protected void dismissDialog() {
		// The guard makes a call with no dialog, or a repeated call, do nothing.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	@Override
	protected void onDestroy() {
		// Pending loads are stopped before the activity itself is torn down.
		mResourceLoader.stopAllLoadingResource();
		super.onDestroy();
	}
}
