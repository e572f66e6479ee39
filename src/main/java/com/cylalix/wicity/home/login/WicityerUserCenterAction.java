/*
 * Shows one of two user-centre screens, chosen by the intent extra "LoginUserCenterActionType": a
 * credit view that fetches the logged-in user's credit at once, or a password form that sends a
 * change when its button is clicked. Both paths build a JSON body of the form {"method": ...,
 * "params": {"tokenId": ...}} from the token in LoginUserData's static fields. Each sends it
 * through a new WicityerManager aimed at WicityerLogin.REG_URL, and both share mListener for the
 * progress dialog and the reply. The listener checks actionType again to decide whether to fill
 * the credit views or record the new password.
 */
package com.cylalix.wicity.home.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.wicity.R;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager;
import com.cylalix.wicity.home.aam.EncryptUtil;
import com.cylalix.wicity.home.bean.Wicityer;
import com.cylalix.wicity.home.business.WicityerManager;
import com.cylalix.wicity.home.login.bean.CommonRetCode;
import com.cylalix.wicity.home.login.bean.CommonRetToast;
import com.cylalix.wicity.home.login.bean.LoginUserData;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class WicityerUserCenterAction extends Activity {

	private TextView useridbox;
	private TextView credit;
	private TextView empiricalValue;
	private EditText newpwdbox1;
	private EditText newpwdbox2;
	private EditText oldpwdbox;
	private String tockenid = null;
	/**
	 * Read from LoginUserData once in onCreate and sent as tokenId in both request bodies, so
	 * requests use the token present when this screen was created.
	 */
	private String logintokenid = null;
	private String loginuserid = null;
	private ProgressDialog mProgressDialog;
	/**
	 * Kept as a field because mListener reads it again when a reply arrives to pick which views or
	 * data to update.
	 */
	private String actionType = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		logintokenid = LoginUserData.LoginUserData_TokenId;
		loginuserid = LoginUserData.LoginUserData_UserId;
		// 1: 查看积分, 2: 修改密码
		actionType = intent.getStringExtra("LoginUserCenterActionType");
		// The layout must be set before getCredit or updatePwd, since both look up views in it;
		// getCredit sends its request at once, while updatePwd only wires the button.
		if (actionType.equals("1")) {
			setContentView(R.layout.wicityer_login_usercenter_getcredit);
			getCredit();
		} else if (actionType.equals("2")) {
			setContentView(R.layout.wicityer_login_updatepwd);
			updatePwd();
		}
		// Looked up after the branch, so both layouts must contain R.id.title and R.id.go_home.
		TextView mTvTitle = (TextView) findViewById(R.id.title);
		mTvTitle.setText("用户中心");
		ImageButton closeBtn = (ImageButton) findViewById(R.id.go_home);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void updatePwd() {
		oldpwdbox = (EditText) findViewById(R.id.updatepwd_id_box);
		newpwdbox1 = (EditText) findViewById(R.id.updatepwd_box1);
		newpwdbox2 = (EditText) findViewById(R.id.wicityer_getpwd_box2);
		Button buttonok = (Button) findViewById(R.id.wicityer_getpwd_ok);
		buttonok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String oldpwd = oldpwdbox.getText().toString();
				String newpwd1 = newpwdbox1.getText().toString();
				String newpwd2 = newpwdbox2.getText().toString();
				// Checks run in order: any empty box, then the format of the first new password,
				// then whether the two new entries match; e.g. "abc123" and "abc124" pass the
				// first two checks only if the format is accepted, then fail the match and send
				// nothing.
				if (TextUtils.isEmpty(oldpwd) || TextUtils.isEmpty(newpwd1)
						|| TextUtils.isEmpty(newpwd2))
					Toast.makeText(WicityerUserCenterAction.this, "输入内容不能有空！",
							Toast.LENGTH_SHORT).show();
				else {
					if (StringUtil.isPwdUnValid(newpwd1)) {
						Toast.makeText(WicityerUserCenterAction.this, "密码格式错误！",
								Toast.LENGTH_SHORT).show();
					} else if (!TextUtils.equals(newpwd1, newpwd2)) {
						Toast.makeText(WicityerUserCenterAction.this, "密码不匹配！",
								Toast.LENGTH_SHORT).show();
					} else {
						// A new manager is made on each valid click, and the body is built at that
						// moment from the current box contents.
						WicityerManager manager = new WicityerManager(
								WicityerUserCenterAction.this,
								WicityerLogin.REG_URL);
						manager.setManagerListener(mListener);
						manager.startManager(updatePwdRequestEntity());
					}

				}
			}
		});

	}

	/**
	 * Binds the three views that mListener fills on success, then sends credit.get straight away.
	 */
	private void getCredit() {
		useridbox = (TextView) findViewById(R.id.wicityer_userinfo_userid_box);
		credit = (TextView) findViewById(R.id.credit_userinfo_credit_box);
		empiricalValue = (TextView) findViewById(R.id.credit_userinfo_empiricalvalue_box);
		WicityerManager manager = new WicityerManager(this, WicityerLogin.REG_URL);
		manager.setManagerListener(mListener);
		manager.startManager(getCreditRequestEntity());
	}

	/**
	 * Encodes the old and new passwords with EncryptUtil and its key, and builds
	 * {"method":"account.updatepwd","params":{"tokenId","newpassword","oldpassword"}}; returns
	 * null if building the JSON or the entity throws.
	 */
	private HttpEntity updatePwdRequestEntity() {
		String oldpassword = EncryptUtil.getInstance().encode(
				oldpwdbox.getText().toString(), EncryptUtil.USER_SERCRETKEY);
		// Newlines are stripped from the encoded text so each password goes into the JSON as a
		// single line.
		if (oldpassword.contains("\n"))
			oldpassword = oldpassword.replace("\n", "");
		String newpassword = EncryptUtil.getInstance().encode(
				newpwdbox1.getText().toString(), EncryptUtil.USER_SERCRETKEY);
		if (newpassword.contains("\n"))
			newpassword = newpassword.replace("\n", "");
		JSONObject method = new JSONObject();
		try {
			method.put("method", "account.updatepwd");
			JSONObject params = new JSONObject();
			params.put("tokenId", logintokenid);
			params.put("newpassword", newpassword);
			params.put("oldpassword", oldpassword);
			method.put("params", params);
			return new StringEntity(method.toString(), "UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
		
	}

	/**
	 * Builds {"method":"credit.get","params":{"tokenId":token}}; returns null if the JSON or the
	 * entity cannot be built.
	 */
	private HttpEntity getCreditRequestEntity() {
		JSONObject method = new JSONObject();
		try {
			method.put("method", "credit.get");
			JSONObject params = new JSONObject();
			params.put("tokenId", logintokenid);
			method.put("params", params);
			return new StringEntity(method.toString(), "UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
		
	}

	/**
	 * Shared by both requests: OnStart shows the progress dialog, and both the parse and error
	 * callbacks dismiss it.
	 */
	private AbstractWebLoadManager.OnWebLoadListener<Wicityer> mListener = new AbstractWebLoadManager.OnWebLoadListener<Wicityer>() {

		@Override
		public void OnStart() {
			showDialog();
		}

		@Override
		public void OnPaserComplete(Wicityer t) {
			dismissDialog();
			if (t != null) {

				String ret = t.getWicityerRet();
				// Any code other than "000000" is passed to CommonRetToast; on success, only the
				// password path shows a toast, while the credit path shows the data instead.
				if (!TextUtils.equals(ret, CommonRetCode.SUCCESS.toString())) {
					CommonRetToast.showToast(WicityerUserCenterAction.this,ret);
				}
				Log.d("TAG", "ret ====" + ret);
				// For example, ret "000000" with actionType "1" copies the user id, credit and
				// experience value from t into the three views.
				if (TextUtils.equals(ret, CommonRetCode.SUCCESS.toString())
						&& actionType.equals("1")) {

					useridbox.setText(t.getWicityerUserId());
					credit.setText(t.getmWicityerCredit());
					empiricalValue.setText(t.getmEmpiricalValue());
				} else if (TextUtils.equals(ret,CommonRetCode.SUCCESS.toString()) && actionType.equals("2")) {
					CommonRetToast.showToast(WicityerUserCenterAction.this,ret);
					// Stores the new password exactly as typed in the static field, so other code
					// that reads LoginUserData sees the changed value.
					LoginUserData.LoginUserData_PassWord_orig = newpwdbox1.getText().toString();
				}
			} else {
				// A null parse result gets a fixed server-error toast, and no return-code lookup
				// is made.
				Toast.makeText(getApplication(), "登录失败,服务器内部错误!",
						Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		public void OnError(String error) {
			// On a failed request the dialog is closed and a generic failure toast is shown;
			// nothing is retried.
			dismissDialog();
			Toast.makeText(WicityerUserCenterAction.this, "请求失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void OnCancel() {
		}
	};

	private void showDialog() {
		// ProgressDialog.show already displays the dialog; the field is replaced on each call, so
		// dismissDialog only affects the latest one.
		mProgressDialog = ProgressDialog.show(this, null, "正在请求...");
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();

	}

	private void dismissDialog() {
		// The guard makes dismissing a no-op when no dialog was created or the user already
		// cancelled it with back (setCancelable is true).
		if (mProgressDialog != null
				&& mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

	}
}
