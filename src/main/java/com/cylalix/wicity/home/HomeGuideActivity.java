/*
 * Shows first-launch guide pages in a ScrollLayout and goes to the home screen when the go button
 * is tapped, marking first launch as done in ConfigManager.
 */
package com.cylalix.wicity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.cylalix.wicity.R;
import com.cylalix.wicity.common.views.ScrollLayout;
import com.cylalix.wicity.core.manager.ConfigManager;

public class HomeGuideActivity extends Activity implements ScrollLayout.OnScreenChangeListener, OnClickListener {
	
	private static final String TAG = HomeGuideActivity.class.getSimpleName();
	private ScrollLayout workspace;
	private Button goBtn;
	private ConfigManager mConfigManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_guide);
		mConfigManager = new ConfigManager(this);
		workspace = (ScrollLayout) findViewById(R.id.guide);
		workspace.setScreenChangeListener(this);
		goBtn = (Button) findViewById(R.id.go);
		goBtn.setOnClickListener(this);
	}
	
	@Override 
	public void screenIndex(int screen) {
	}

	private void goToHome() {
		// The flag is saved before the home activity starts, and finish() drops the guide from the
		// back stack so Back from home does not return to it.
		mConfigManager.setFirstLaunch(false);
		Intent intent = new Intent(this, WicityHomeActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		// Only the go button is registered with this listener, so any click here leads home.
		goToHome();
	}
}
