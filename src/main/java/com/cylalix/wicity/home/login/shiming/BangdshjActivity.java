/*
 * Binds a phone number to the logged-in account in two network steps. The verficode_resend view
 * asks the server to send a verification code to the typed number. The verficode_ok view submits
 * that number with the entered code and the session token. Both paths validate input, store the
 * trimmed number in phonenum, then start an ActiveCodeLoadManager against WicityerLogin.REG_URL
 * with a JSON body and their own listener. A successful or duplicate-user bind opens
 * ShiMingRzhActivity and passes phonenum as the "phonenum" extra.
 */
package com.cylalix.wicity.home.login.shiming;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.wicity.R;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager;
import com.cylalix.wicity.home.WicityLaunchActivity;
import com.cylalix.wicity.home.aam.ActiveCode;
import com.cylalix.wicity.home.aam.ActiveCodeLoadManager;
import com.cylalix.wicity.home.aam.EncryptUtil;
import com.cylalix.wicity.home.login.WicityerLogin;
import com.cylalix.wicity.home.login.bean.CommonRetCode;
import com.cylalix.wicity.home.login.bean.CommonRetToast;
import com.cylalix.wicity.home.login.bean.LoginUserData;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class BangdshjActivity extends Activity implements
		android.view.View.OnClickListener {

	/**
	 * Shared by both requests. showDialog replaces it each time, so dismissDialog only closes the
	 * most recently shown dialog.
	 */
	private ProgressDialog mProgressDialog;
	private EditText codeBox;// 验证码输入框

	private EditText phoneBox;// 手机号输入框

	/**
	 * Trimmed number from the last input that passed validation in checkBandding or getActiveCode.
	 * The request builders read it, and so does gotoShiMingCheck when the bind response arrives.
	 */
	private String phonenum;

	/**
	 * 
	 * 绑定手机号 监听器，
	 * 
	 */
	private AbstractWebLoadManager.OnWebLoadListener<ActiveCode> bangDingListener = new AbstractWebLoadManager.OnWebLoadListener<ActiveCode>() {

		@Override
		public void OnPaserComplete(ActiveCode obj) {
			dismissDialog();
			if (obj != null) {
				// Every non-null response goes to CommonRetToast first, before the branches below
				// may add their own toast.
				CommonRetToast.showToast(BangdshjActivity.this, obj.getRetCode());
				// Duplicate-user is treated like success and also moves on to real-name
				// verification. Any other code apart from ERROR_VALIDATION gets no further toast
				// here.
				if (obj.getRetCode().equals(CommonRetCode.SUCCESS.toString())) {
					// 绑定成功
					gotoShiMingCheck();
				} else if (obj.getRetCode().equals(CommonRetCode.ERROR_VALIDATION.toString())) {
					Toast.makeText(BangdshjActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
				} else if (obj.getRetCode().equals(CommonRetCode.ERROR_DUPLICATE_USER.toString())) {
					// 当前手机号码已经存在-绑定成功
                    gotoShiMingCheck();
                }
			} else {
				Toast.makeText(BangdshjActivity.this, "请求失败", Toast.LENGTH_SHORT)
						.show();
			}

		}

		@Override
		public void OnCancel() {
		}

		@Override
		public void OnStart() {
			// Both listeners open the dialog from the start callback and close it in completion or
			// error, so the two requests share the same show/dismiss pairing.
			showDialog();
		}

		@Override
		public void OnError(String errorMsg) {
			dismissDialog();
			Toast.makeText(BangdshjActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
		}

	};

	/**
	 * 获取短信验证码监听器
	 */
	private AbstractWebLoadManager.OnWebLoadListener<ActiveCode> mPwdListener = new AbstractWebLoadManager.OnWebLoadListener<ActiveCode>() {

		@Override
		public void OnPaserComplete(ActiveCode obj) {

			dismissDialog();

			if (obj != null) {
				 
				// Only SUCCESS gets feedback. Any other non-null return code ends silently, with
				// just the dialog dismissed.
				if (obj.getRetCode().equals(CommonRetCode.SUCCESS.toString())) {
					 
					Toast.makeText(BangdshjActivity.this, "短信已发出，请等待",
							Toast.LENGTH_SHORT).show();

				} 
                
			} else {
				Toast.makeText(BangdshjActivity.this, "请求失败", Toast.LENGTH_SHORT)
						.show();
			}

		}

		@Override
		public void OnCancel() {
		}

		@Override
		public void OnStart() {
			showDialog();
		}

		@Override
		public void OnError(String errorMsg) {
			dismissDialog();
			Toast.makeText(BangdshjActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must run before setContentView, because Android rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.wicityer_mangdingshoujihao);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("绑定手机号");

		ImageButton closeBtn = (ImageButton) findViewById(R.id.go_home);

		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		initUi();
	}

	private void initUi() {
		 
		codeBox = (EditText) findViewById(R.id.verficode__box);
		phoneBox = (EditText) findViewById(R.id.verficode_username);
	}


	@Override
	public void onClick(View v) {
		// Dispatches by view id. Ids other than these two are ignored.
		switch (v.getId()) {

			case R.id.verficode_ok :
				checkBandding();
				break;
			case R.id.verficode_resend :
				getActiveCode();
				break;
		}
	}

	/**
	 * 校验输入并提交手机号绑定
	 */
	private void checkBandding() {
		// The static login flag is checked first, so a user who is not logged in sees no field
		// validation messages.
		if (!WicityLaunchActivity.ifLogining) {
			Toast.makeText(BangdshjActivity.this, "请登录无线城市客户端",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Null text and empty text are treated the same, and both stop with the same prompt.
		if (codeBox.getText() == null) {
			Toast.makeText(BangdshjActivity.this, "填写验证码", Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (StringUtil.isNullOrEmpty(codeBox.getText().toString())) {

			Toast.makeText(BangdshjActivity.this, "填写验证码", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// 验证手机号码
		if (phoneBox.getText() == null) {
			Toast.makeText(BangdshjActivity.this, "填写手机号", Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (StringUtil
				.isNullOrEmpty(phoneBox.getText().toString())) {

			Toast.makeText(BangdshjActivity.this, "填写手机号", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// The number is trimmed before the format check, so leading or trailing spaces do not make
		// a valid number fail.
		phonenum = phoneBox.getText().toString().trim();
		if (!StringUtil.isMobileNO(phonenum)) {
			Toast.makeText(BangdshjActivity.this, "填写合法移动手机号",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// A new manager is created for each submission, and bangDingListener receives its
		// callbacks.
		ActiveCodeLoadManager manager = new ActiveCodeLoadManager(
				BangdshjActivity.this, WicityerLogin.REG_URL);
		manager.setManagerListener(bangDingListener);
		manager.startManager(buildActiveBandRequestEntity());

	}

	/**
	 * 构造绑定手机号请求
	 */
	private HttpEntity buildActiveBandRequestEntity() {
		// Body shape:
		// {"method":"account.updatePhone","params":{"phone":<encoded>,"code":...,"tokenId":...}}.
		// Any exception while building leaves entity null, and that null is what startManager
		// receives.
		JSONObject jsonObj = new JSONObject();
		StringEntity entity = null;
		try {
			jsonObj.put("method", "account.updatePhone");
			JSONObject params = new JSONObject();
			// The phone is encoded with EncryptUtil and the user secret key. The code is sent as
			// typed, only trimmed.
			params.put("phone",
					EncryptUtil.getInstance().encode(phonenum,
							EncryptUtil.USER_SERCRETKEY));   
			params.put("code", codeBox.getText().toString().trim());

			// The token comes from the static login data, so it belongs to whichever user is
			// currently logged in.
			params.put("tokenId", LoginUserData.LoginUserData_TokenId);

			jsonObj.put("params", params);

			entity = new StringEntity(jsonObj.toString(), "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	/**
	 * 获取验证码
	 */
	private void getActiveCode() {
		// 验证手机号码
		if (phoneBox.getText() == null) {
			Toast.makeText(BangdshjActivity.this, "填写手机号", Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (StringUtil
				.isNullOrEmpty(phoneBox.getText().toString())) {

			Toast.makeText(BangdshjActivity.this, "填写手机号", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		phonenum = phoneBox.getText().toString().trim();
		if (!StringUtil.isMobileNO(phonenum)) {
			Toast.makeText(BangdshjActivity.this, "填写合法移动手机号",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (StringUtil.isNullOrEmpty(phonenum)) {

			Toast.makeText(BangdshjActivity.this, "手机号获得失败,请登录客户端",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Same endpoint as the bind request; only the method name in the body tells them apart.
		ActiveCodeLoadManager manager = new ActiveCodeLoadManager(
				BangdshjActivity.this, WicityerLogin.REG_URL);
		manager.setManagerListener(mPwdListener);
		manager.startManager(buildActiveCodeRequestEntity());
	}

	/**
	 * 获取验证码
	 */
	private HttpEntity buildActiveCodeRequestEntity() {
		// Body shape: {"method":"activeCode.phone","params":{"phone":<encoded>,"type":"2"}}. No
		// token is sent, and a build failure returns null.
		JSONObject jsonObj = new JSONObject();
		StringEntity entity = null;
		try {
			jsonObj.put("method", "activeCode.phone");
			JSONObject params = new JSONObject();
			params.put("phone",
					EncryptUtil.getInstance().encode(phonenum,
							EncryptUtil.USER_SERCRETKEY)); 
			params.put("type", "2");  
			jsonObj.put("params", params);

			entity = new StringEntity(jsonObj.toString(), "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	private void gotoShiMingCheck(){
		Intent i = new Intent();
		
		i.setClass(BangdshjActivity.this, ShiMingRzhActivity.class);
		
		// ShiMingRzhActivity refuses to submit when this extra is missing or empty.
		i.putExtra("phonenum", phonenum);
		// This screen is not finished here, so pressing back from verification returns to it.
		startActivity(i);
	}

	/**
	 * 显示dialog
	 */
	private void showDialog() {
		mProgressDialog = ProgressDialog.show(this, null, "正在请求...");
		mProgressDialog.setCancelable(true);// 设置按返回键是否可以取消. true 为可以
		mProgressDialog.show();
	}

	/**
	 * 取消dialog
	 */
	private void dismissDialog() {
		// The two guards let the error and completion callbacks call this even when no dialog was
		// ever shown.
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}
}
