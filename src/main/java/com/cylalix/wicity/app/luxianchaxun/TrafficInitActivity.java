/*
 * Forwards straight to MapMainActivity with the "type" extra "3" and finishes, so the user lands
 * on the map and Back skips this activity.
 */
package com.cylalix.wicity.app.luxianchaxun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.cylalix.wicity.map.MapMainActivity;

public class TrafficInitActivity extends Activity {
	private WebView mWebView;
	private static final String tag = "TrafficActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=new Intent(TrafficInitActivity.this, MapMainActivity.class);
		intent.putExtra("type", "3");
		startActivity(intent);
		finish();
	}
}
