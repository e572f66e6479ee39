/*
 * Entry screen for real-name verification. It sets the title and makes the header close button
 * finish the screen. On the verficode_ok view it sends a logged-in user to BangdshjActivity to
 * bind a phone first; a user who is not logged in only gets a toast.
 */
package com.cylalix.wicity.home.login.shiming;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.wicity.R;
import com.cylalix.wicity.home.WicityLaunchActivity;

public class GuidZMRZActivity extends Activity implements
		android.view.View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.wicityer_guidbangding);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("实名认证");
		ImageButton closeBtn = (ImageButton) findViewById(R.id.go_home);

		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.verficode_ok :
			// The same static login flag is checked again by the binding and verification screens
			// before they submit.
			if (!WicityLaunchActivity.ifLogining) {
				Toast.makeText(GuidZMRZActivity.this, "请登录无线城市客户端",
						Toast.LENGTH_SHORT).show();
				return;
			}
			Intent i = new Intent(GuidZMRZActivity.this, BangdshjActivity.class);
			startActivity(i);
			break;

		}
	}
}
