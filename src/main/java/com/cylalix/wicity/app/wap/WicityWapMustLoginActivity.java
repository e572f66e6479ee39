/*
 * Opens a web page that requires a logged-in user and appends the login token to its URL. The
 * "title" and "visiturl" extras are read first. If the static login flag is set, the page opens at
 * once. Otherwise the login screen is started for a result, and onActivityResult either opens the
 * page or finishes.
 */
package com.cylalix.wicity.app.wap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.cylalix.wicity.common.WicityUtils;
import com.cylalix.wicity.home.WicityLaunchActivity;
import com.cylalix.wicity.home.login.WicityerLogin;
import com.cylalix.wicity.home.login.bean.LoginUserData;

/**
* <p>
* 通用登录跳转，自动带tokenid登录
* </p>
*/
public class WicityWapMustLoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		visiturl = intent.getStringExtra("visiturl");

		if (WicityLaunchActivity.ifLogining)
			goWap();
		else {
			Toast.makeText(getBaseContext(), "该功能需要登录状态下才能访问", Toast.LENGTH_LONG)
					.show();
			// 跳转到登录页面
			Intent inte = new Intent(this, WicityerLogin.class);
			startActivityForResult(inte, WicityerLogin.CODE_LOGIN);
		}
	}

	private String title; // page title
	private String visiturl; // visit url

	private void goWap() {

		// The token is concatenated with no separator, so visiturl must already end where the
		// token value belongs.
		String murl = visiturl + LoginUserData.LoginUserData_TokenId;
		WicityUtils.openURL(this, murl, title);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK
				&& requestCode == WicityerLogin.CODE_LOGIN) {
			goWap();
		} else {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
