/*
 * Runs a phone-number sign-up screen that checks the typed fields locally, then sends JSON
 * requests in a set order to WicityerLogin.REG_URL, each through an ActiveCodeLoadManager. The
 * main path is button, phoneSignUp, checkName, then checkAccout, then startSignUpInput, which
 * opens WicityerSignUpInput. Each request's listener runs the next step only when the returned
 * code equals CommonRetCode.SUCCESS. A second path, started from showActivation and driven by the
 * state field, checks the phone and then creates the account. The steps share the entered values
 * through fields set in phoneSignUp, and one progress dialog is shown and dismissed around every
 * request.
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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.wicity.R;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager;
import com.cylalix.wicity.core.views.FloatBar;
import com.cylalix.wicity.home.aam.ActiveCode;
import com.cylalix.wicity.home.aam.ActiveCodeLoadManager;
import com.cylalix.wicity.home.aam.EncryptUtil;
import com.cylalix.wicity.home.login.bean.CommonRetCode;
import com.cylalix.wicity.home.login.bean.CommonRetToast;
import com.cylalix.wicity.home.login.bean.LoginUserData;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class WicityerSignUp extends Activity implements View.OnClickListener, FloatBar.OnFloatItemClickListener {

	private LinearLayout layout;
	private TextView activeCodebox;
	private ProgressBar progress;

	private String[] queryItems = { "使用手机号码注册", "使用邮箱注册" };
	private ProgressDialog mProgressDialog;
	private boolean isPhoneSignup = true;
	EditText phonenumber;
	EditText emailnumber;
	EditText phonepwd1;
	EditText phonepwd2;
	EditText phoneusername;
	EditText emailpwd1;
	EditText emailpwd2;
	private String password1;
	private String password2;
	private String phoneNo;
	private String activeCode;
	private String[] messageCotent = { "用户名可用！", "手机号可用！", "账号没有占用，可以注册！", "昵称验证通过！" };
	private String username;

	private void showActivation(String content) {
		new AlertDialog.Builder(this).setTitle("信息提示").setCancelable(false)
				.setMessage(content).setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (state == 1) {
							checkPhoneNumber();
						}
						if (state == 2) {
							ActiveCodeLoadManager mPhoneTask = new ActiveCodeLoadManager(
									WicityerSignUp.this, WicityerLogin.REG_URL);
							mPhoneTask.setManagerListener(mPwdListener);
							mPhoneTask.startManager(createCustmerEntity(username));
						}
					}
				}).show();

	}
	/**
	 * Builds the account.createCustmer request body. account and phone are encoded with
	 * EncryptUtil, while nickname carries the same username in plain text. If anything throws, the
	 * entity stays null and is returned as null.
	 */
	private HttpEntity createCustmerEntity(String username) {
		JSONObject method = new JSONObject();
		StringEntity entity = null;
		try {
			method.put("method", "account.createCustmer");
			JSONObject params = new JSONObject();
			params.put("account", EncryptUtil.getInstance().encode(username, EncryptUtil.USER_SERCRETKEY));
			params.put("phone", EncryptUtil.getInstance().encode(phoneNo, EncryptUtil.USER_SERCRETKEY));
			params.put("nickname", username);

			String pwd = EncryptUtil.getInstance().encode(password1, EncryptUtil.USER_SERCRETKEY);
			// Removes every newline from the encoded password before it is placed in the JSON.
			if (pwd.contains("\n")) {
				pwd = pwd.replace("\n", "");
			}
			params.put("password", pwd);
			params.put("city", "310000");
			method.put("params", params);
			entity = new StringEntity(method.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return entity;

	}
	
	/**
	 * Handles the account.checkAccount reply. On success it moves to the input screen without
	 * closing this activity. Any other code is shown through CommonRetToast, and a null result
	 * shows a generic failure toast.
	 */
	private AbstractWebLoadManager.OnWebLoadListener<ActiveCode> mAccountListener = new AbstractWebLoadManager.OnWebLoadListener<ActiveCode>() {

		@Override
		public void OnPaserComplete(ActiveCode t) {
			dismissDialog();
			if (t != null) {
				if (t.getRetCode().equals(CommonRetCode.SUCCESS.toString())) {
					startSignUpInput();
				}
				if (!t.getRetCode().equals(CommonRetCode.SUCCESS.toString())) {
					CommonRetToast.showToast(WicityerSignUp.this, t.getRetCode());
				}
			} else {
				Toast.makeText(WicityerSignUp.this, "请求失败", Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		public void OnStart() {
			showDialog("正在检查账号.....");
		}

		@Override
		public void OnError(String error) {
			dismissDialog();
			Toast.makeText(WicityerSignUp.this, error, Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void OnCancel() {

		}
	};

	
	/**
	 * Handles the phone check started from showActivation. On success it creates the account and
	 * reports the result to mPwdListener.
	 */
	private AbstractWebLoadManager.OnWebLoadListener<ActiveCode> mPhoneListener = new AbstractWebLoadManager.OnWebLoadListener<ActiveCode>() {

		@Override
		public void OnPaserComplete(ActiveCode t) {
			dismissDialog();
			if (t != null) {
				if (t.getRetCode().equals(CommonRetCode.SUCCESS.toString())) {
					// state is set to 2 just before it is tested, so on success the create request
					// is always sent.
					state = 2;
					if (state == 2) {
						ActiveCodeLoadManager mPwdTask = new ActiveCodeLoadManager(
								WicityerSignUp.this, WicityerLogin.REG_URL);
						mPwdTask.setManagerListener(mPwdListener);
						mPwdTask.startManager(createCustmerEntity(username));
					}
				}
				if (!t.getRetCode().equals(CommonRetCode.SUCCESS.toString())) {
					CommonRetToast.showToast(WicityerSignUp.this, t.getRetCode());
				}
			} else {
				Toast.makeText(WicityerSignUp.this, "请求失败", Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		public void OnStart() {
			showDialog("正在检查手机号.....");
		}

		@Override
		public void OnError(String error) {
			dismissDialog();
			Toast.makeText(WicityerSignUp.this, error, Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void OnCancel() {

		}
	};
	/**
	 * Handles the account.createCustmer reply. On success it starts WicityerSignUpInput with the
	 * same extras as startSignUpInput, including the raw password. It then finishes this activity,
	 * unlike the main path.
	 */
	private AbstractWebLoadManager.OnWebLoadListener<ActiveCode> mPwdListener = new AbstractWebLoadManager.OnWebLoadListener<ActiveCode>() {

		@Override
		public void OnPaserComplete(ActiveCode t) {
			dismissDialog();
			if (t != null) {
				if (t.getRetCode().equals(CommonRetCode.SUCCESS.toString())) {

					Intent intent = new Intent(WicityerSignUp.this,
							WicityerSignUpInput.class);
					intent.putExtra("SignUpUserId", phoneNo);
					intent.putExtra("SignUpPwd", password1);
					intent.putExtra("username", username);
					intent.putExtra("SignUpType", "phone");
					startActivity(intent);
					finish();

				}
				if (!t.getRetCode().equals(CommonRetCode.SUCCESS.toString())) {
					CommonRetToast.showToast(WicityerSignUp.this, t.getRetCode());
				}
			} else {
				Toast.makeText(WicityerSignUp.this, "请求失败", Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		public void OnStart() {
			showDialog("正在注册.....");
		}

		@Override
		public void OnError(String error) {
			dismissDialog();
			Toast.makeText(WicityerSignUp.this, error, Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void OnCancel() {

		}
	};

	/**
	 * Handles the nickname check, which is the first server step after local validation. A
	 * non-success code gives a fixed toast here, not a CommonRetToast keyed by the code.
	 */
	private AbstractWebLoadManager.OnWebLoadListener<ActiveCode> mNameListener = new AbstractWebLoadManager.OnWebLoadListener<ActiveCode>() {

		@Override
		public void OnPaserComplete(ActiveCode t) {
			dismissDialog();
			if (t != null) {
				if (t.getRetCode().equals(CommonRetCode.SUCCESS.toString())) {
					checkAccout();
				}
				if (!t.getRetCode().equals(CommonRetCode.SUCCESS.toString())) {
					Toast.makeText(WicityerSignUp.this, "昵称不可用", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(WicityerSignUp.this, "请求失败", Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		public void OnStart() {
			showDialog("正在检查用户名.....");
		}

		@Override
		public void OnError(String error) {
			dismissDialog();
			Toast.makeText(WicityerSignUp.this, error, Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void OnCancel() {

		}
	};

	View phoneview;

	View emailview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android rejects the window
		// feature.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wicityer_sign_up);
		initContentView();
	}

	private void initContentView() {

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.wicityer_sign_up_title);
		ImageButton go_home = (ImageButton) findViewById(R.id.go_home);
		go_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		phoneview = findViewById(R.id.phonesignup);

		emailview = findViewById(R.id.emailsignup);

		progress = (ProgressBar) findViewById(R.id.phonesignup_phone_code_waiting);
		layout = (LinearLayout) findViewById(R.id.phonesignup_phone_code_layout);
		activeCodebox = (TextView) findViewById(R.id.phonesignup_phone_activecode);

		Button buttonphone = (Button) findViewById(R.id.phonesignup_phone_signbutton);
		buttonphone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// state is reset to 0 as soon as phoneSignUp returns. Any request it started
				// continues through the listeners regardless of this value.
				isPhoneSignup = true;
				phoneSignUp();
				state = 0;
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Selects what the OK button in showActivation does. With 1 it checks the phone number first,
	 * with 2 it sends the create request directly, and with any other value it does nothing.
	 */
	private int state = 0;

	@Override
	public void OnItemClick(View view, int index, Object mT) {

		if (index == 0) {
			phoneview.setVisibility(View.VISIBLE);
			emailview.setVisibility(View.GONE);
		} else if (index == 1) {
			emailview.setVisibility(View.VISIBLE);
			phoneview.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads and validates the phone form, storing the values in fields that later request builders
	 * and listeners read. Phone number and username are trimmed, but passwords are not. Checks run
	 * in order and stop at the first failure, each with its own toast. For example, a valid
	 * 5-character username passes the format check but fails the length check, so no request is
	 * sent.
	 */
	private void phoneSignUp() {
		// The EditText fields are looked up again on every click and kept, because
		// checkPhoneRequestEntity reads phonenumber directly.
		phonenumber = (EditText) findViewById(R.id.phonesignup_phone_box);
		phoneusername = (EditText) findViewById(R.id.phonesignup_phone_box1);
		phonepwd1 = (EditText) findViewById(R.id.phonesignup_phone_box2);
		phonepwd2 = (EditText) findViewById(R.id.phonesignup_phone_box3);

		password1 = phonepwd1.getText().toString();
		password2 = phonepwd2.getText().toString();
		phoneNo = phonenumber.getText().toString().trim();
		username = phoneusername.getText().toString().trim();

		if (TextUtils.isEmpty(password1) || TextUtils.isEmpty(password2)
				|| TextUtils.isEmpty(phoneNo)
				|| TextUtils.isEmpty(username)) {
			Toast.makeText(WicityerSignUp.this, "输入内容不能有空！", Toast.LENGTH_SHORT)
					.show();
		} else {
			if (!(StringUtil.StringFilterUsername(username))) {
				Toast.makeText(WicityerSignUp.this, "用户名格式错误！",
						Toast.LENGTH_SHORT).show();
			} else if (username.length() < 6) {
				Toast.makeText(WicityerSignUp.this, "用户名过短！", Toast.LENGTH_SHORT)
						.show();
			} else if (!StringUtil.isMobileNO(phoneNo)) {
				Toast.makeText(WicityerSignUp.this, "手机号码错误！",
						Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isPwdUnValid(password1)) {
				Toast.makeText(WicityerSignUp.this, "密码格式错误！",
						Toast.LENGTH_SHORT).show();
			} else if (!TextUtils.equals(password1, password2)) {
				Toast.makeText(WicityerSignUp.this, "密码不匹配！",
						Toast.LENGTH_SHORT).show();
			} else {
				checkName();
			}
		}

	}

	/**
	 * Starts the input screen with phoneNo, password1 and username as extras. It can be called
	 * only after phoneSignUp has filled those fields.
	 */
	private void startSignUpInput() {
		Intent intent = new Intent(WicityerSignUp.this,
				WicityerSignUpInput.class);
		intent.putExtra("SignUpUserId", phoneNo);
		intent.putExtra("SignUpPwd", password1);
		intent.putExtra("username", username);
		intent.putExtra("SignUpType", "phone");
		// This activity is published through LoginUserData and stays open, because startSignUpInput does
		// not call finish().
		LoginUserData.wicityerSignUp = this;
		startActivity(intent);
	}

	/**
	 * Sends the account.checkNickname request. The body can be null if building it failed.
	 */
	private void checkName() {
		ActiveCodeLoadManager task = new ActiveCodeLoadManager(WicityerSignUp.this,
				WicityerLogin.REG_URL);
		task.setManagerListener(mNameListener);
		task.startManager(checkNameRequestEntity());
	}

	/**
	 * The nickname is sent unencoded. The method returns null when JSON building or UTF-8 encoding
	 * fails.
	 */
	private HttpEntity checkNameRequestEntity() {
		JSONObject method = new JSONObject();
		try {
			method.put("method", "account.checkNickname");

			JSONObject params = new JSONObject();
			params.put("nickname", username);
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
	 * Checks whether the phone number is already taken as an account, using the trimmed phoneNo.
	 */
	private void checkAccout() {
		ActiveCodeLoadManager task = new ActiveCodeLoadManager(WicityerSignUp.this,
				WicityerLogin.REG_URL);
		task.setManagerListener(mAccountListener);
		task.startManager(checkAccoutRequestEntity());
	}

	private HttpEntity checkAccoutRequestEntity() {
		JSONObject method = new JSONObject();
		try {
			method.put("method", "account.checkAccount");

			JSONObject params = new JSONObject();

			// The phone number is sent encoded under the key account. createCustmerEntity instead
			// uses the encoded username under that key.
			String encode = EncryptUtil.getInstance().encode(phoneNo,
					EncryptUtil.USER_SERCRETKEY);
			params.put("account", encode);
			method.put("params", params);
			return new StringEntity(method.toString(), "UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void checkPhoneNumber() {
		ActiveCodeLoadManager task = new ActiveCodeLoadManager(WicityerSignUp.this,
				WicityerLogin.REG_URL);
		task.setManagerListener(mPhoneListener);
		task.startManager(checkPhoneRequestEntity());
	}

	/**
	 * Sends the same account.checkAccount method as checkAccoutRequestEntity, but under the key
	 * phoneoremail. It picks the phone or email field according to isPhoneSignup.
	 */
	private HttpEntity checkPhoneRequestEntity() {
		JSONObject method = new JSONObject();
		try {
			method.put("method", "account.checkAccount");

			JSONObject params = new JSONObject();

			String encode;
			// The field text is read directly and untrimmed, so it can differ from the trimmed
			// phoneNo used in the other requests.
			if (isPhoneSignup) {
				encode = EncryptUtil.getInstance().encode(
						phonenumber.getText().toString(),
						EncryptUtil.USER_SERCRETKEY);
				params.put("phoneoremail", encode);
			} else {
				encode = EncryptUtil.getInstance().encode(
						emailnumber.getText().toString(),
						EncryptUtil.USER_SERCRETKEY);
				params.put("phoneoremail", encode);
			}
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
	 * Each call replaces mProgressDialog, so dismissDialog can close only the most recent dialog.
	 * ProgressDialog.show already displays it, and setCancelable(true) lets the back key close it
	 * while a request is running.
	 */
	private void showDialog(String message)
	{
		mProgressDialog = ProgressDialog.show(this, null, message);
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}
	/**
	 * The null check covers a dismiss before any request has started, and isShowing skips a dialog
	 * the user has already cancelled.
	 */
	private void dismissDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
