/*
 * Forwards straight to MapMainActivity with the extra "type" set to "1" and finishes itself at
 * once, so it never shows a screen or stays in the back stack.
 */
package com.cylalix.wicity.app.dituchaxun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cylalix.wicity.map.MapMainActivity;

public class PointLocationSearchActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this,MapMainActivity.class);
		intent.putExtra("type", "1");

		startActivity(intent);
		finish();
	}

}
