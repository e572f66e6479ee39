/*
 * Activity for the first step of password recovery: the user enters a registered phone number or
 * email, and a verification code is requested for it. The "LoginTYPE" extra picks the mode: "0"
 * for phone, "1" for email. The mode sets the hint and decides which request the OK button builds
 * and which success message is shown. The request goes through ActiveCodeLoadManager to
 * WicityerLogin.REG_URL, and mPwdListener handles the reply. After a successful request,
 * confirming the dialog opens WicityerGetPwd with the entered text as "EnterName" and closes this
 * screen.
 */
package com.cylalix.wicity.home.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.wicity.R;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager;
import com.cylalix.wicity.home.aam.ActiveCode;
import com.cylalix.wicity.home.aam.ActiveCodeLoadManager;
import com.cylalix.wicity.home.aam.EncryptUtil;
import com.cylalix.wicity.home.aam.WicityerGetPwd;
import com.cylalix.wicity.home.login.bean.CommonRetCode;
import com.cylalix.wicity.home.login.bean.CommonRetToast;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：获取激活码
 * 
 */
public class WicityerGetPwdInput extends Activity {
	private String logintype = null;
	private EditText enterbox;
	private ProgressDialog mProgressDialog;
	/**
	 * Index 0 is shown for phone mode (logintype "0"); index 1 is shown for every other mode.
	 */
	private String[] message = {"验证码已经发送到您手机中，请查收","验证码已经发送到您邮箱中，请查收"};
	// 数据加载监听
	private AbstractWebLoadManager.OnWebLoadListener<ActiveCode> mPwdListener = new AbstractWebLoadManager.OnWebLoadListener<ActiveCode>() {

		@Override
		public void OnStart() {
			showDialog();
		}

		@Override
		public void OnPaserComplete(ActiveCode data) {
			dismissDialog();
			if (data != null) {
				CommonRetToast.showToast(WicityerGetPwdInput.this,data.getRetCode());
				if (data.getRetCode().equals(CommonRetCode.SUCCESS.toString())) {
					// Any logintype other than "0" gets the email message, even though only "1"
					// ever sends a request.
					if (logintype.equals("0")) {
						showActivation(message[0]);
					} else {
						showActivation(message[1]);
					}
					
				}
			} else {
				Toast.makeText(WicityerGetPwdInput.this, "请求失败", Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		public void OnCancel() {

		}

		@Override
		public void OnError(String erroCode) {
			dismissDialog();
			Toast.makeText(WicityerGetPwdInput.this, "请求失败", Toast.LENGTH_SHORT).show();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wicityer_login_binding);
		Intent intent = getIntent();
		logintype = intent.getStringExtra("LoginTYPE");
		EditText notecontent = (EditText)findViewById(R.id.wicityer_login_binding_box);
		// logintype must be non-null, because equals is called on it; only phone mode makes the
		// title_name view visible.
		if (logintype.equals("0")) {
			((TextView)findViewById(R.id.title_name)).setVisibility(View.VISIBLE);
			notecontent.setHint("请输入您的注册手机号");
		}else if(logintype.equals("1")){
			notecontent.setHint("请输入您的注册邮箱");
		}
		((TextView) findViewById(R.id.title)).setText(R.string.wicityer_getpwd_title);
		ImageButton closeBtn = (ImageButton) findViewById(R.id.go_home);
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button button = (Button) findViewById(R.id.wicityer_login_binding_ok);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Assigned on each click; both request builders and the success dialog later read
				// enterbox, so this must happen before any of them runs.
				enterbox = (EditText) findViewById(R.id.wicityer_login_binding_box);
				String enterName = enterbox.getText().toString();
				if (TextUtils.isEmpty(enterName)) {
					Toast.makeText(WicityerGetPwdInput.this, "输入不能为空", Toast.LENGTH_SHORT).show();
				}else if(!StringUtil.isEmailValid(enterName) && !StringUtil.isPhoneNOValid(enterName)){
					Toast.makeText(WicityerGetPwdInput.this, "输入无效", Toast.LENGTH_SHORT).show();
					// Invalid input is cleared and focus returned to the box so the user can type
					// again.
					enterbox.setText(null);
					enterbox.requestFocus();
				} else {
					ActiveCodeLoadManager manager = new ActiveCodeLoadManager(
							WicityerGetPwdInput.this, WicityerLogin.REG_URL);
					manager.setManagerListener(mPwdListener);
					// A logintype other than "0" or "1" sends no request at all.
					if (logintype.equals("0")) {
						manager.startManager(buildPhonePasswordRequestEntity());
					} else if (logintype.equals("1")) {
						manager.startManager(buildEmailPasswordRequestEntity());
					}
				}
			}
		});
	}

	// 邮箱请求HttpEntity
	private HttpEntity buildEmailPasswordRequestEntity() {
		JSONObject json = new JSONObject();
		try {
			json.put("method", "activeCode.email");
			JSONObject temp = new JSONObject();
			temp.put("email", EncryptUtil.getInstance().encode(enterbox.getText().toString(), EncryptUtil.USER_SERCRETKEY));
			temp.put("city", "310000");
			json.put("params", temp);
			return new StringEntity(json.toString(), "UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	// 手机请求HttpEntity
	private HttpEntity buildPhonePasswordRequestEntity() {
		JSONObject json = new JSONObject();
		try {
			json.put("method", "activeCode.phone");
			JSONObject temp = new JSONObject();
			temp.put("phone", EncryptUtil.getInstance().encode(enterbox.getText().toString(), EncryptUtil.USER_SERCRETKEY));
			temp.put("type", "1");
			json.put("params", temp);
			return new StringEntity(json.toString(), "UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	private void showDialog() {
		mProgressDialog = ProgressDialog.show(this, null, "正在请求...");
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}

	private void dismissDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	/**
	 * The dialog cannot be cancelled, so confirming it is the only way forward to WicityerGetPwd.
	 */
	private void showActivation(String message) {
		new AlertDialog.Builder(this).setTitle("信息提示").setCancelable(false)
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent(WicityerGetPwdInput.this,WicityerGetPwd.class);
						// Passes the box text as it stands when the button is pressed, which is
						// normally the value that was just submitted.
						intent.putExtra("EnterName", enterbox.getText().toString());
						startActivity(intent);
						finish();
					}
				}).show();
	}
}
