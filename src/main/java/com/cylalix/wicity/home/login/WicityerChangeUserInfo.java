/*
 * Activity that lets a logged-in user bind an email address or a phone number, chosen by the
 * "CenterItem" extra ("2" for email, "1" for phone). Each button builds a JSON request with the
 * contact value encoded by EncryptUtil and sends it to WicityerLogin.REG_URL through a new
 * ActiveCodeLoadManager. Every request reports to mListener, which shows a progress dialog on
 * start and reports the return code when parsing completes. The phone screen works in two steps:
 * "send code" asks for an SMS code, then the bind button submits the number together with that
 * code. The isSendCode flag tells the listener which of these two steps has succeeded.
 */
package com.cylalix.wicity.home.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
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
import com.cylalix.wicity.home.login.bean.CommonRetCode;
import com.cylalix.wicity.home.login.bean.CommonRetToast;
import com.cylalix.wicity.home.login.bean.LoginUserData;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/*
* 功能：绑定邮箱或手机号
*/
public class WicityerChangeUserInfo extends Activity {

	private TextView title;
	private String timeUsed;
	private int timeUsedInSec;
	private Button getphoneActivecode;
	private EditText codebox_bindingphone;
	private EditText inputeditbox_bindingphone;
	private EditText inputeditbox;
	/**
	 * Must be non-null, because onCreate calls equals on it; a value other than "1" or "2" leaves
	 * the activity with no layout set.
	 */
	private String itemchoose = null;
	private String tokenid = null;
	/**
	 * Picks the type sent with a code request: "1" when true (the default when the extra is
	 * missing), "3" when false.
	 */
	private boolean isphone = true;
	/**
	 * Written by both phone-screen buttons from the number box; getPhoneActiveCodeRequestEntity
	 * reads this field instead of the box.
	 */
	private String phoneNumber = null;
	private boolean paused=false;
	/**
	 * True before a code request and false before a bind request, so a SUCCESS result shows the
	 * code-sent dialog only after a code request.
	 */
	private boolean isSendCode = false;
	/**
	 * Replaced by a new dialog on every OnStart; dismissDialog acts only on the latest one.
	 */
	private ProgressDialog mProgressDialog;
	// 数据加载监听
	private AbstractWebLoadManager.OnWebLoadListener<ActiveCode> mListener = new AbstractWebLoadManager.OnWebLoadListener<ActiveCode>() {

		@Override
		public void OnStart() {
			showDialog();
		}

		@Override
		public void OnPaserComplete(ActiveCode data) {
			dismissDialog();
			// A null bean means nothing usable was parsed, so only the generic failure toast
			// appears.
			if (data != null) {
				// CommonRetToast reports every return code first; the branches below only add to
				// that report.
				CommonRetToast.showToast(WicityerChangeUserInfo.this,data.getRetCode());
				if (data.getRetCode().equals(CommonRetCode.SUCCESS.toString())) {
					// The code-sent dialog appears only on the phone screen ("1"), after a code request.
					if (itemchoose.equals("1") && isSendCode) {
						showActivation("验证码已经发送到您指定的手机，请查收！");
					}
				}else if(data.getRetCode().equals(CommonRetCode.ERROR_EMAIL_PHONE_ALREADY_BIND.toString())){
					Toast.makeText(WicityerChangeUserInfo.this, "您已经绑定过该邮箱或者手机号!", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(WicityerChangeUserInfo.this, "请求失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void OnCancel() {

		}

		@Override
		public void OnError(String erroCode) {
			// The progress dialog is closed on error as well, so a failed request does not leave
			// it on screen.
			dismissDialog();
			Toast.makeText(WicityerChangeUserInfo.this, "请求失败", Toast.LENGTH_SHORT).show();
		}
	};

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, which bindingEmial and bindingPhone
		// call further down in this method.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		itemchoose = intent.getStringExtra("CenterItem");
		tokenid = intent.getStringExtra("LoginTokenId");
		isphone = intent.getBooleanExtra("IsPhone", true);
		// Logs only whether a token is present, masked as "***", never the token itself.
		Log.d("text", "token ===="+(tokenid != null ? "***" : null));
		 if(itemchoose.equals("2")){
			bindingEmial();
		}else if(itemchoose.equals("1")){
			bindingPhone();
		}
	}
	/**
	 * Email flow: it hides the keyboard, checks only that the box is non-empty (no format check),
	 * then sends account.updateEmail.
	 */
	private void bindingEmial(){
		setContentView(R.layout.wicityer_login_binding);
		inputeditbox = (EditText) findViewById(R.id.wicityer_login_binding_box);
		inputeditbox.setHint(R.string.wicityer_userinfo_changeemail);
		TextView tishi = (TextView) findViewById(R.id.wicityer_login_binding_tishi);
		tishi.setText(R.string.wicityer_userinfo_note);
		TextView notecontent = (TextView) findViewById(R.id.wicityer_login_binding_tishicontent);
		String notetext = getString(R.string.wicityer_userinfo_noteemail_1) + "\n"
				+ getString(R.string.wicityer_userinfo_noteemail_2);
		notecontent.setText(notetext);
		Button buttonemail = (Button) findViewById(R.id.wicityer_login_binding_ok);
		buttonemail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(inputeditbox.getWindowToken(), 0);
				String inputEmail = inputeditbox.getText().toString();
				if (!TextUtils.isEmpty(inputEmail)) {
					ActiveCodeLoadManager manager = new ActiveCodeLoadManager(
							WicityerChangeUserInfo.this, WicityerLogin.REG_URL);
					manager.setManagerListener(mListener);
					// bindingEmailRequestEntity reads the box again when the click runs, so the
					// text sent matches what was checked.
					manager.startManager(bindingEmailRequestEntity());	
				} else {
					Toast.makeText(WicityerChangeUserInfo.this, "输入内容不能有空！", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	private void bindingPhone() {
		setContentView(R.layout.wicityer_login_binding_phone);
		title=(TextView) findViewById(R.id.title);
		title.setText(R.string.wicityer_userinfo_title);
		ImageButton closeBtn = (ImageButton) findViewById(R.id.go_home);
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		inputeditbox_bindingphone = (EditText) findViewById(R.id.binding_phone_wicityer_id_box);
		codebox_bindingphone = (EditText) findViewById(R.id.binding_phone_wicityer_pwd_box);
		TextView tishi = (TextView) findViewById(R.id.wicityer_login_binding_phone_tishi);
		tishi.setText(R.string.wicityer_userinfo_note);
		TextView notecontent = (TextView) findViewById(R.id.wicityer_login_binding_phone_tishicontent);
		String notetext = getString(R.string.wicityer_userinfo_notephone_1)+ "\n"
		+ getString(R.string.wicityer_userinfo_notephone_2)+"\n"
		+ getString(R.string.wicityer_userinfo_notephone_3);
		notecontent.setText(notetext);
		Button bingdingphone = (Button) findViewById(R.id.binding_phone_home_sign_up);
		bingdingphone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneNumber = inputeditbox_bindingphone.getText().toString();
				String codeNumber = codebox_bindingphone.getText().toString();
				// Both the number and the code must be non-empty before the number's format is
				// checked with StringUtil.isPhoneNOValid.
				if (!TextUtils.isEmpty(phoneNumber)&& !TextUtils.isEmpty(codeNumber)) {
					if (!StringUtil.isPhoneNOValid(phoneNumber)) {
						Toast.makeText(WicityerChangeUserInfo.this, "手机号码错误！", Toast.LENGTH_SHORT)
								.show();
					} else {
						ActiveCodeLoadManager manager = new ActiveCodeLoadManager(
								WicityerChangeUserInfo.this, WicityerLogin.REG_URL);
						manager.setManagerListener(mListener);
						// Cleared so that a successful bind does not show the "code sent" dialog.
						isSendCode = false;
						manager.startManager(bindingPhoneRequestEntity());
					}		
				} else {
					Toast.makeText(WicityerChangeUserInfo.this, "输入内容不能有空！", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		getphoneActivecode = (Button) findViewById(R.id.binding_phone_home_login);
		getphoneActivecode.setText("发送验证码 ");
		getphoneActivecode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneNumber = inputeditbox_bindingphone.getText().toString();
				if (!TextUtils.isEmpty(phoneNumber)) {
					if (!StringUtil.isPhoneNOValid(phoneNumber)) {
						Toast.makeText(WicityerChangeUserInfo.this, "手机号码错误！", Toast.LENGTH_SHORT)
								.show();
					} else {
						ActiveCodeLoadManager manager = new ActiveCodeLoadManager(
								WicityerChangeUserInfo.this, WicityerLogin.REG_URL);
						manager.setManagerListener(mListener);
						// Set before startManager so the flag is already true when the listener
						// handles the completed request.
						isSendCode = true;
						if (isphone) {
							manager.startManager(getPhoneActiveCodeRequestEntity("1"));
						} else {
							// Example: when the activity is started with IsPhone=false, the code
							// request carries type "3" instead of "1".
							manager.startManager(getPhoneActiveCodeRequestEntity("3"));
						}
					}
					
				} else {
					Toast.makeText(WicityerChangeUserInfo.this, "输入内容不能有空！", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * ProgressDialog.show already displays the dialog; making it cancelable lets the back key
	 * close it while a request runs.
	 */
	private void showDialog() {
		mProgressDialog = ProgressDialog.show(this, null, "正在请求...");
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}

	private void dismissDialog() {
		// The guard makes a dismiss with no dialog open, or a repeated dismiss, do nothing.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Builds {"method":"account.updateEmail","params":{"email":<encoded>,"tokenId":<stored
	 * token>}} as UTF-8 text, and returns null if building the JSON or encoding fails.
	 */
	private HttpEntity bindingEmailRequestEntity() {
		JSONObject json = new JSONObject();
		try {
			json.put("method", "account.updateEmail");
			JSONObject temp = new JSONObject();
			temp.put("email", EncryptUtil.getInstance().encode(inputeditbox.getText().toString(), EncryptUtil.USER_SERCRETKEY));
			temp.put("tokenId", LoginUserData.LoginUserData_TokenId);
			json.put("params", temp);
			return new StringEntity(json.toString(), "UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Like the email request but with method account.updateMailPhone; the phone number is encoded
	 * and the verification code is sent as typed.
	 */
	private HttpEntity bindingPhoneRequestEntity() {
		JSONObject json = new JSONObject();
		try {
			json.put("method", "account.updateMailPhone");
			JSONObject temp = new JSONObject();
			temp.put("phone", EncryptUtil.getInstance().encode(inputeditbox_bindingphone.getText().toString(),EncryptUtil.USER_SERCRETKEY));
			temp.put("code", codebox_bindingphone.getText().toString());
			temp.put("tokenId", LoginUserData.LoginUserData_TokenId);
			json.put("params", temp);
			return new StringEntity(json.toString(), "UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * The type argument comes from the caller ("1" or "3", chosen by isphone).
	 */
	private HttpEntity getPhoneActiveCodeRequestEntity(String type) {
		JSONObject json = new JSONObject();
		try {
			json.put("method", "activeCode.phone");
			JSONObject temp = new JSONObject();
			// Uses the phoneNumber field captured by the click handler, not a fresh read of the
			// box.
			temp.put("phone", EncryptUtil.getInstance().encode(phoneNumber,EncryptUtil.USER_SERCRETKEY));
			temp.put("type", type);
			json.put("params", temp);
			return new StringEntity(json.toString(), "UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * A modal notice whose button only closes it; setCancelable(false) means it can only be closed
	 * with that button.
	 */
	private void showActivation(String content) {
		new AlertDialog.Builder(this).setTitle("信息提示").setCancelable(false)
				.setMessage(content)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}
}
