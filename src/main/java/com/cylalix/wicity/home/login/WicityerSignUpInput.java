/*
 * Runs the phone sign-up step where the user types the SMS verification code, then creates and
 * logs in the account in one request. The OK button posts an activate-and-login entity through
 * WicityerManager, and mListener stores the returned session in LoginUserData statics. It then
 * starts user-setting and daily-credit requests and finishes every activity in the sign-up chain.
 * The resend button asks ActiveCodeLoadManager for a new code, and mPwdListener reports the
 * outcome through the shared state field. Every request body is JSON of the form {"method": name,
 * "params": {...}}, with account and password encoded by EncryptUtil.
 */
package com.cylalix.wicity.home.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.cylalix.wicity.core.impl.AbstractWebLoadManager;
import com.cylalix.wicity.home.WicityLaunchActivity;
import com.cylalix.wicity.home.aam.ActiveCode;
import com.cylalix.wicity.home.aam.ActiveCodeLoadManager;
import com.cylalix.wicity.home.aam.EncryptUtil;
import com.cylalix.wicity.home.aam.MyAppLoadManager;
import com.cylalix.wicity.home.bean.Wicityer;
import com.cylalix.wicity.home.business.WicityerManager;
import com.cylalix.wicity.home.login.bean.CommonRetCode;
import com.cylalix.wicity.home.login.bean.CommonRetToast;
import com.cylalix.wicity.home.login.bean.LoginUserData;
import com.cylalix.wicity.home.login.shiming.RealNameManager;
import com.cylalix.wicity.home.sns.bean.SNSActiveCode;
import com.cylalix.wicity.home.sns.bean.SNSActiveCodeManager;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class WicityerSignUpInput extends Activity {
	private static final String TAG = WicityerSignUpInput.class.getSimpleName();
	private EditText activeCodeIputbox;
	private Button buttonresend;
	private EditText nickname;
	private EditText phonenickname;
	private TextView emailnamebox;
	private ProgressDialog mProgressDialog;
	private String signupName = null;
	private String signupPwd = null;
	private String signupType = null;
	private String signupUsername = null;
	String nicknameInput = null;
	RealNameManager mRealNameManager; 
	/**
	 * Indexed by state in mPwdListener: 0 is the phone code-sent notice, 1 the activation-mail
	 * notice, 2 registration success, 3 nickname check passed.
	 */
	private String[] messageCotent = { "验证码已经发送到您指定的手机，请查收",
			"激活邮箱邮件已经发送到您指定的邮箱，请查收", "账号注册成功！", "昵称验证通过！" };
	/**
	 * Selects both the success message and what the dialog's OK button does next; values 0–3 index
	 * messageCotent, and 4 is handled separately without a dialog.
	 */
	private int state = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mRealNameManager = RealNameManager.init(this);
		// 获取intent内容
		Intent intent = getIntent();
		// SignUpUserId is the phone number: it is shown after the phone label and is encoded as
		// account and phone in every request.
		signupName = intent.getStringExtra("SignUpUserId");
		signupPwd = intent.getStringExtra("SignUpPwd");
		signupType = intent.getStringExtra("SignUpType");
		signupUsername = intent.getStringExtra("username");

		// SignUpType must be present, because equals is called on it directly; only "phone" sets a
		// layout and joins the sign-up list.
		if (signupType.equals("phone")) {
			initPhone();
			// Registered so that a successful login in mListener can finish this and every other
			// activity of the sign-up flow together.
			LoginUserData.signupActivityList.add(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 手机注册时展示界面
	 */
	private void initPhone() {
		setContentView(R.layout.wicityer_input_verificode);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.wicityer_sign_up_title);
		ImageButton closeBtn = (ImageButton) findViewById(R.id.go_home);
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WicityerSignUpInput.this.finish();
			}
		});

		activeCodeIputbox = (EditText) findViewById(R.id.wicityer_verficode_pwd_box);

		TextView phonenumber = (TextView) findViewById(R.id.verficode_phonenumber);
		phonenumber.setText("手机号码：" + signupName);

		TextView username = (TextView) findViewById(R.id.verficode_username);
		username.setText("用户名：" + signupUsername);

		Button buttonok = (Button) findViewById(R.id.verficode_ok);
		buttonok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed here only for the emptiness check; activieAndLoginEntity reads the box
				// again and sends the untrimmed text.
				String activeCodeInput = activeCodeIputbox.getText().toString()
						.trim();
				if (!TextUtils.isEmpty(activeCodeInput)) {
					WicityerManager manager = new WicityerManager(
							WicityerSignUpInput.this, WicityerLogin.REG_URL);
					manager.setManagerListener(mListener);
					// Uses mListener rather than mPwdListener, because the server answers with a
					// Wicityer login result, not an ActiveCode.
					manager.startManager(activieAndLoginEntity());
				} else {
					Toast.makeText(WicityerSignUpInput.this, "输入内容不能有空！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		buttonresend = (Button) findViewById(R.id.verficode_resend);
		buttonresend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resetting state to 0 makes a successful resend show messageCotent[0]; with state
				// 0 the dialog's OK button then triggers nothing further.
				state = 0;
				getActiveCode();
			}
		});
	}

	private AbstractWebLoadManager.OnWebLoadListener<ActiveCode> mPwdListener = new AbstractWebLoadManager.OnWebLoadListener<ActiveCode>() {

		@Override
		public void OnStart() {
			showDialog();
		}

		@Override
		public void OnError(final String error) {
			dismissDialog();
			Toast.makeText(WicityerSignUpInput.this, "请求失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void OnCancel() {
			// 手动取消，不做处理
		}

		@Override
		public void OnPaserComplete(ActiveCode t) {
			dismissDialog();
			// A null parse result means the response could not be read, so a generic failure toast
			// is shown instead.
			if (t != null) {
				if (t.getRetCode().equals(CommonRetCode.SUCCESS.toString())) {
					// For example, state 0 with SUCCESS shows messageCotent[0] in showActivation;
					// state 4 instead marks the user as logged in and closes this screen.
					if (state != 4) {
						showActivation(messageCotent[state]);
					} else if (state == 4) {
						WicityLaunchActivity.ifLogining = true;
						LoginUserData.LoginUserData_NickName = phonenickname
								.getText().toString();
						finish();
					}
				}
				// Only non-success codes are mapped to a message by CommonRetToast; success is
				// reported by the dialog above.
				if (!t.getRetCode().equals(CommonRetCode.SUCCESS.toString())) {
					CommonRetToast.showToast(WicityerSignUpInput.this,
							t.getRetCode());
				}
			} else {
				Toast.makeText(WicityerSignUpInput.this, "请求失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Same endpoint as registration; the method field in the body distinguishes the code request.
	 */
	private void getActiveCode() {
		ActiveCodeLoadManager manager = new ActiveCodeLoadManager(this,
				WicityerLogin.REG_URL);
		manager.setManagerListener(mPwdListener);
		manager.startManager(buildActiveCodeRequestEntity());
	}

	/**
	 * 创建获取手机验证码的post entity
	 * 
	 * @return
	 */
	private HttpEntity buildActiveCodeRequestEntity() {
		// On any exception the trace is printed and null is returned, and that null is passed to
		// the manager as is.
		JSONObject method = new JSONObject();

		StringEntity entity = null;
		try {
			method.put("method", "activeCode.phone");

			JSONObject params = new JSONObject();
			params.put("phone",
					EncryptUtil.getInstance().encode(signupName,
							EncryptUtil.USER_SERCRETKEY));
			// The type value "1" is a literal sent with every phone code request.
			params.put("type", "1");
			method.put("params", params);
			entity = new StringEntity(method.toString(), "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return entity;
	}

	/**
	 * 电子邮箱注册时构建request
	 * 
	 * @return
	 */
	private HttpEntity creatEmailCustomRequestEntity(String nickname) {
		JSONObject method = new JSONObject();

		StringEntity entity = null;
		try {
			method.put("method", "account.createCustmer");

			JSONObject params = new JSONObject();
			params.put("account",
					EncryptUtil.getInstance().encode(signupName,
							EncryptUtil.USER_SERCRETKEY));
			params.put("email",
					EncryptUtil.getInstance().encode(signupName,
							EncryptUtil.USER_SERCRETKEY));
			params.put("nickname", nickname);
			String pwd = EncryptUtil.getInstance().encode(signupPwd,
					EncryptUtil.USER_SERCRETKEY);
			// Line breaks are removed from the encoded password before it is placed in the JSON.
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
	 * Catches only JSON and encoding failures and returns null for either of them.
	 */
	private HttpEntity loginRequestEntity() {
		JSONObject method = new JSONObject();
		try {
			method.put("method", "account.login");
			JSONObject params = new JSONObject();
			params.put("account",
					EncryptUtil.getInstance().encode(signupName,
							EncryptUtil.USER_SERCRETKEY));
			params.put("password",
					EncryptUtil.getInstance().encode(signupPwd,
							EncryptUtil.USER_SERCRETKEY));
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
	 * 激活并登陆
	 * 
	 * @return
	 */
	private HttpEntity activieAndLoginEntity() {
		JSONObject method = new JSONObject();

		StringEntity entity = null;
		try {
			method.put("method", "account.createCustmer");

			JSONObject params = new JSONObject();
			params.put("account",
					EncryptUtil.getInstance().encode(signupName,
							EncryptUtil.USER_SERCRETKEY));
			params.put("nickname", signupUsername);
			params.put("password",
					EncryptUtil.getInstance().encode(signupPwd,
							EncryptUtil.USER_SERCRETKEY));
			// The code is read from the box at build time, so this method needs initPhone to have
			// run first.
			params.put("code", activeCodeIputbox.getText().toString());
			params.put("comeFrom", "CLIENT");
			params.put("city", "310000");
			method.put("params", params);

			entity = new StringEntity(method.toString(), "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * 创建用户
	 * 
	 * @return
	 */
	private HttpEntity createCustmerEntity(String nickname) {
		JSONObject method = new JSONObject();

		StringEntity entity = null;
		try {
			method.put("method", "account.createCustmer");

			JSONObject params = new JSONObject();
			params.put("account",
					EncryptUtil.getInstance().encode(signupName,
							EncryptUtil.USER_SERCRETKEY));
			params.put("phone",
					EncryptUtil.getInstance().encode(signupName,
							EncryptUtil.USER_SERCRETKEY));
			params.put("nickname", nickname);
			String pwd = EncryptUtil.getInstance().encode(signupPwd,
					EncryptUtil.USER_SERCRETKEY);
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

	private HttpEntity checkNickNameRequestEntity(String nickname) {
		JSONObject method = new JSONObject();

		StringEntity entity = null;
		try {
			method.put("method", "account.checkNickname");

			JSONObject params = new JSONObject();
			params.put("nickname", nickname);
			method.put("params", params);

			entity = new StringEntity(method.toString(), "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * Routes its response through mListener, so a successful login here follows the same
	 * session-storing path as activation.
	 */
	private void postLogin(String userName, String pwd) {
		WicityerManager manager = new WicityerManager(this, WicityerLogin.REG_URL);
		try {
			HttpEntity entity = new StringEntity(getLoginJsonString(userName, pwd),
					"UTF-8");
			manager.setManagerListener(mListener);
			manager.startManager(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives Wicityer results from both activation and plain login, and owns the whole
	 * post-login setup.
	 */
	private AbstractWebLoadManager.OnWebLoadListener<Wicityer> mListener = new AbstractWebLoadManager.OnWebLoadListener<Wicityer>() {

		@Override
		public void OnStart() {
			showDialog();
		}

		@Override
		public void OnError(final String error) {
			dismissDialog();
			Toast.makeText(WicityerSignUpInput.this, "请求失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void OnCancel() {
			// 手动取消，不做处理
		}

		@Override
		public void OnPaserComplete(final Wicityer t) {
			dismissDialog();
			if (t != null) {
				String ret = t.getWicityerRet();
				// 将返回的结果信息显示出来
				CommonRetToast.showToast(WicityerSignUpInput.this, ret);
				Log.d("TAG", "ret ====" + ret);
				if (TextUtils.equals(ret, CommonRetCode.SUCCESS.toString())) {
					// Must be set before startInitDataManager, which reads the user id from
					// Wicityer.wicityer.
					Wicityer.wicityer = t;
					// 登录成功后，用户名，昵称保存
					WicityLaunchActivity.ifLogining = true;
					LoginUserData.LoginUserData_Name = signupName;
					// The username shown elsewhere comes from decoding the server's phone field,
					// not from signupUsername.
					LoginUserData.LoginUserData_Username = EncryptUtil
							.getInstance().decode(t.getWicityerPhone(),
									EncryptUtil.USER_SERCRETKEY);
					LoginUserData.LoginUserData_TokenId = t
							.getWicityerToken();
					LoginUserData.LoginUserData_UserId = t
							.getWicityerUserId();
					LoginUserData.LoginUserData_PassWord_orig = signupPwd;
					
					// Passes the login flag that was just set to true, together with the decoded
					// username.
					mRealNameManager.changeRealNameState(t.getmRealNameAuthStatus(), WicityLaunchActivity.ifLogining, LoginUserData.LoginUserData_Username);
					
					// 登录成功后开始账号初始化
					startInitDataManager();

					// 插入每日登录积分记录
					SNSActiveCodeManager manager = new SNSActiveCodeManager(
							WicityerSignUpInput.this,
							"http://203.0.113.10/flyCityClientTest/services/postCreditInfo");
					manager.setManagerListener(mCreditListener);
					// The credit record's response is ignored by mCreditListener; the request is
					// fire-and-forget.
					manager.startManager(WicityerInsertCreditRecord
							.insertCreditRecord(t.getWicityerUserId(),
									"daylogin",
									t.getWicityerToken(), "310000"));
					// finish() only schedules closing, so the loop still runs; it includes this
					// activity because onCreate added it, and null entries are skipped.
					finish();
					for (int i = 0; i < LoginUserData.signupActivityList.size(); i++) {
						if (LoginUserData.signupActivityList.get(i) != null)
							LoginUserData.signupActivityList.get(i).finish();
					}
				}
			} else {
				Toast.makeText(getApplication(), "操作失败,服务器内部错误!",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 注册使用的登陆post请求
	 * 
	 * @param username
	 * @param pwd
	 * @return
	 * @throws JSONException
	 */
	public String getLoginJsonString(String username, String pwd)
			throws JSONException {
		/* 构建json数据 */
		JSONObject method = new JSONObject();
		method.put("method", "account.login");
		JSONObject params = new JSONObject();
		params.put("account", EncryptUtil.getInstance().encode(username,
				EncryptUtil.USER_SERCRETKEY));
		params.put("password", EncryptUtil.getInstance().encode(pwd,
				EncryptUtil.USER_SERCRETKEY));
		method.put("params", params);
		Log.d("i", "login request built");
		return method.toString();
	}

	private void showDialog() {
		// Each call replaces the field, so dismissDialog can only close the most recent dialog.
		mProgressDialog = ProgressDialog.show(this, null, "正在请求...");
		// Cancelable, so Back hides the dialog without cancelling the request.
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}

	private void dismissDialog() {
		// Guards against callbacks that arrive before any dialog exists or after it was closed.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * The dialog cannot be cancelled, so OK is the only way out, and OK's action depends on
	 * signupType and the current state.
	 */
	private void showActivation(String content) {
		new AlertDialog.Builder(this).setTitle("信息提示").setCancelable(false)
				.setMessage(content)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (signupType.equals("email")) {
							// For email, state 3 sets state to 1 before re-sending, so its success
							// shows the activation-mail notice.
							if (state == 2) {
								finish();
							} else if (state == 3) {
								ActiveCodeLoadManager manager = new ActiveCodeLoadManager(
										WicityerSignUpInput.this,
										WicityerLogin.REG_URL);
								state = 1;
								manager.setManagerListener(mPwdListener);
								manager.startManager(creatEmailCustomRequestEntity(nickname
										.getText().toString()));
							}
						} else if (signupType.equals("phone")) {
							// For phone, state 2 repeats the activate-and-login request, using the
							// manager constructor that takes an extra true flag.
							if (state == 2) {
								WicityerManager manager = new WicityerManager(
										WicityerSignUpInput.this,
										WicityerLogin.REG_URL, true);
								manager.setManagerListener(mListener);
								manager.startManager(activieAndLoginEntity());
							}
						}
					}
				}).show();
	}

	// 插入流水
	private AbstractWebLoadManager.OnWebLoadListener<SNSActiveCode> mCreditListener = new AbstractWebLoadManager.OnWebLoadListener<SNSActiveCode>() {
		@Override
		public void OnStart() {
		}

		@Override
		public void OnError(final String error) {
		}

		@Override
		public void OnCancel() {
			// 手动取消，不做处理
		}

		@Override
		public void OnPaserComplete(final SNSActiveCode t) {
		}
	};

	private void startInitDataManager() {
		// Closes a sign-up activity stored in LoginUserData if one was kept there, before the
		// setting request starts.
		if(LoginUserData.wicityerSignUp!=null){
			LoginUserData.wicityerSignUp.finish();
		}
		String url = "http://203.0.113.10/flyCityClientTest/services/createUserSetting";
		MyAppLoadManager manager = new MyAppLoadManager(this, url);
		try {
			JSONObject method = new JSONObject();
			method.put("userid", Wicityer.wicityer.getWicityerUserId());
			method.put("siteid", "310000");
			// Unlike the other requests, this body is the flat JSON prefixed with "json=", not the
			// method/params envelope.
			System.out.println("request:" + method.toString());
			HttpEntity entity = new StringEntity("json=" + method.toString(),
					"UTF-8");
			manager.setManagerListener(mAppinitListener);
			manager.startManager(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private AbstractWebLoadManager.OnWebLoadListener<String> mAppinitListener = new AbstractWebLoadManager.OnWebLoadListener<String>() {
		@Override
		public void OnStart() {

		}

		@Override
		public void OnError(final String error) {

		}

		@Override
		public void OnCancel() {
			// 手动取消，不做处理
		}

		@Override
		public void OnPaserComplete(final String t) {
			// 初始化结果不影响用户登陆
			if (t != null) {
				try {
					// Any number falls to the default branch, and non-numeric text is caught, so
					// the reply never changes what the user sees.
					int rst = Integer.parseInt(t);
					switch (rst) {
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	};
}
