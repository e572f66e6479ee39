package com.cylalix.wicity.home.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cylalix.wicity.R;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager;
import com.cylalix.wicity.core.manager.ConfigManager;
import com.cylalix.wicity.home.WicityLaunchActivity;
import com.cylalix.wicity.home.bean.Wicityer;
import com.cylalix.wicity.home.business.WicityerManager;
import com.cylalix.wicity.home.login.WicityerLogin;
import com.cylalix.wicity.home.login.WicityerUserCenter;
import com.cylalix.wicity.home.login.WicityerUserCenterList;
import com.cylalix.wicity.home.login.bean.CommonRetCode;
import com.cylalix.wicity.home.login.bean.CommonRetToast;
import com.cylalix.wicity.home.login.bean.LoginUserData;
import com.cylalix.wicity.home.login.shiming.GuidZMRZActivity;
import com.cylalix.wicity.home.login.shiming.RealNameManager;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 个人中心: name, credit and experience of the logged-in user, and the way to the profile, the
 * user centre, the credit rules and the real-name check; logout and auto-login switch.
 */
public class HomeWicityerProfile extends Activity implements View.OnClickListener {
	private TextView mCredit;
	private TextView mRank;
	private TextView mAutoLogin;
	private ConfigManager mConfigManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_wicityer_profile);
		mConfigManager = new ConfigManager(this);
		((TextView) findViewById(R.id.title)).setText(R.string.home_profile);
		findViewById(R.id.go_home).setOnClickListener(this);
		String name = Wicityer.wicityer != null ? Wicityer.wicityer.getWicityerName() : null;
		((TextView) findViewById(R.id.user_name)).setText(TextUtils.isEmpty(name) ? LoginUserData.LoginUserData_Name : name);
		mCredit = (TextView) findViewById(R.id.credit);
		mRank = (TextView) findViewById(R.id.rank);
		mAutoLogin = (TextView) findViewById(R.id.home_cancel_auto_login_tv);
		showAutoLogin();
	}

	@Override
	protected void onResume() {
		super.onResume();
		WicityerManager manager = new WicityerManager(this, WicityerLogin.REG_URL);
		manager.setManagerListener(mCreditListener);
		try {
			JSONObject params = new JSONObject();
			params.put("tokenId", LoginUserData.LoginUserData_TokenId);
			JSONObject method = new JSONObject();
			method.put("method", "credit.get");
			method.put("params", params);
			manager.startManager(new StringEntity(method.toString(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showAutoLogin() {
		mAutoLogin.setText(mConfigManager.isAutoLogin() ? R.string.cancel_auto_login_label : R.string.save_auto_login_label);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_home:
			finish();
			break;
		case R.id.mody_user_info:
			startActivity(new Intent(this, WicityerUserCenter.class));
			break;
		case R.id.home_user_center:
			startActivity(new Intent(this, WicityerUserCenterList.class));
			break;
		case R.id.credit_rule:
			startActivity(new Intent(this, HomeRuleActivity.class));
			break;
		case R.id.linearLayout2:
			startActivity(new Intent(this, GuidZMRZActivity.class));
			break;
		case R.id.home_cancel_auto_login:
			mConfigManager.setAutoLogin(!mConfigManager.isAutoLogin());
			showAutoLogin();
			break;
		case R.id.home_logout:
			WicityLaunchActivity.ifLogining = false;
			Wicityer.wicityer = null;
			LoginUserData.LoginUserData_TokenId = null;
			LoginUserData.LoginUserData_UserId = null;
			LoginUserData.LoginUserData_Username = null;
			mConfigManager.setAutoLogin(false);
			RealNameManager.init(this).clearRealNameState();
			finish();
			break;
		}
	}

	private AbstractWebLoadManager.OnWebLoadListener<Wicityer> mCreditListener = new AbstractWebLoadManager.OnWebLoadListener<Wicityer>() {

		@Override
		public void OnStart() {
		}

		@Override
		public void OnPaserComplete(Wicityer result) {
			if (result != null && CommonRetCode.SUCCESS.toString().equals(result.getWicityerRet())) {
				mCredit.setText(result.getmWicityerCredit());
				mRank.setText(result.getmEmpiricalValue());
			} else if (result != null) {
				CommonRetToast.showToast(HomeWicityerProfile.this, result.getWicityerRet());
			}
		}

		@Override
		public void OnError(String msg) {
		}

		@Override
		public void OnCancel() {
		}
	};
}
