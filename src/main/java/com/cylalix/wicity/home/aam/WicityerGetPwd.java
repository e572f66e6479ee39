/*
 * Runs a password reset screen for the account passed in the EnterName intent extra. The OK button
 * checks the new password and the code locally, then posts an account.setpwd JSON request; the
 * resend button posts an activeCode.phone request for a new code. Both requests go through a fresh
 * ActiveCodeLoadManager against WicityerLogin.REG_URL and report to one shared listener, which
 * reads the isResendactiveCode flag to tell them apart and closes the screen only after a
 * successful reset.
 */
package com.cylalix.wicity.home.aam;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.wicity.R;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager;
import com.cylalix.wicity.home.login.WicityerLogin;
import com.cylalix.wicity.home.login.bean.CommonRetCode;
import com.cylalix.wicity.home.login.bean.CommonRetToast;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class WicityerGetPwd extends Activity {

    private LinearLayout layout;
    private TextView activeCode2;
    private EditText activeCodebox,newPwdbox,confirmPwdbox;
    private Button buttonresend;
    private ProgressDialog mProgressDialog;
    
    
    /**
     * Account identifier from the launching intent, null if the extra is absent; it is sent
     * encoded as phone in code requests and as account in reset requests.
     */
    String EnterName = null;
    
    private static final String KEY_REFRESH = "refresh";
    private static final String KEY_CHANGEVERSION = "refreshversion";
    public static final long REFRESH_INTERVAL = 60*1000;
    /**
     * Set just before each request starts, true for a resend and false for a reset; the shared
     * listener reads it on completion.
     */
    private boolean isResendactiveCode ;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wicityer_login_getpwd);
        EnterName = getIntent().getStringExtra("EnterName");
        isResendactiveCode = false;
        initUI();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    private void initUI(){
        activeCode2 = (TextView) findViewById(R.id.wicityer_getpwd_activecode);
        layout = (LinearLayout) findViewById(R.id.wicityer_getpwd_code_layout);
        activeCodebox = (EditText) findViewById(R.id.wicityer_getpwd_id_box);
        newPwdbox = (EditText) findViewById(R.id.wicityer_getpwd_box1);
        confirmPwdbox = (EditText) findViewById(R.id.wicityer_getpwd_box2);
        
        Button buttonok = (Button) findViewById(R.id.wicityer_getpwd_ok);
        buttonok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cleared first so that a success response to this request closes the screen.
				isResendactiveCode = false;
				String newpwd = newPwdbox.getText().toString();
				String confirmpwd = confirmPwdbox.getText().toString();
				String activecode = activeCodebox.getText().toString();
				// Checks run in this order and stop at the first failure: any empty field, then
				// the StringUtil password format rule, then the two entries not matching; no
				// request is sent unless all of them pass.
				if(TextUtils.isEmpty(newpwd) || TextUtils.isEmpty(confirmpwd) || TextUtils.isEmpty(activecode)){
					Toast.makeText(WicityerGetPwd.this, "输入内容不能有空！", Toast.LENGTH_SHORT).show();
					return;
				}
				if(StringUtil.isPwdUnValid(newpwd)){
					Toast.makeText(WicityerGetPwd.this, "密码格式错误！", Toast.LENGTH_SHORT).show();
					return;
				}
				if(!TextUtils.equals(newpwd, confirmpwd)){
					Toast.makeText(WicityerGetPwd.this, "密码不匹配！", Toast.LENGTH_SHORT).show();
					return;
				}
				
				
		    	// A new manager on each click; the result is handled by the listener, not here.
		    	ActiveCodeLoadManager mActiveCodePwdLoadManager = new ActiveCodeLoadManager(WicityerGetPwd.this, WicityerLogin.REG_URL);
		    	mActiveCodePwdLoadManager.setManagerListener(mPwdListener);
		    	mActiveCodePwdLoadManager.startManager(buildResetPasswordRequestEntity());
			}
		});
        
        buttonresend = (Button) findViewById(R.id.wicityer_getpwd_resend);
        buttonresend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before the request so that a successful resend leaves the screen open for
				// the new code to be entered.
				isResendactiveCode = true;
				getActiveCode();
			}
		});
    }
    
	private void getActiveCode() {
    	ActiveCodeLoadManager mActiveCodePwdLoadManager = new ActiveCodeLoadManager(this, WicityerLogin.REG_URL);
    	mActiveCodePwdLoadManager.setManagerListener(mPwdListener);
    	mActiveCodePwdLoadManager.startManager(buildActiveCodeRequestEntity());
    }
    
    /**
     * Builds {"method":"activeCode.phone","params":{"phone":<encoded name>,"type":"1"}} as a UTF-8
     * body, or returns null if the JSON or the encoding step throws.
     */
    private HttpEntity buildActiveCodeRequestEntity() {
    	JSONObject object = new JSONObject();
    	
    	HttpEntity retEntity = null;
    	try {
    		object.put("method", "activeCode.phone");
    		
    		JSONObject param = new JSONObject();
    		param.put("phone", EncryptUtil.getInstance().encode(EnterName, EncryptUtil.USER_SERCRETKEY));
    		
    		param.put("type", "1");
    		
    		object.put("params", param);
    		retEntity = new StringEntity(object.toString(), "UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return retEntity;
    }
	
	/**
	 * Builds the account.setpwd body from the encoded account, the encoded new password and the
	 * code as typed, in UTF-8; returns null if the JSON or the encoding step throws.
	 */
	private HttpEntity buildResetPasswordRequestEntity() {
		String pwd = EncryptUtil.getInstance().encode(newPwdbox.getText().toString(), EncryptUtil.USER_SERCRETKEY);
		// Line breaks in the encoded password are removed before it goes into the JSON value.
		if(pwd.contains("\n")){
			pwd = pwd.replace("\n", "");
		}
		JSONObject object = new JSONObject();
    	HttpEntity retEntity = null;
    	try {
    		object.put("method", "account.setpwd");
    		JSONObject param = new JSONObject();
    		param.put("account", EncryptUtil.getInstance().encode(EnterName, EncryptUtil.USER_SERCRETKEY));
    		param.put("newpassword", pwd);
    		param.put("code", activeCodebox.getText().toString());
    		object.put("params", param);
    		
    		// only the method is logged, the params carry the password and code
    		Log.d("TEXT", "request method:" + object.optString("method"));
    		retEntity = new StringEntity(object.toString(), "UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return retEntity;
    }
	
	private void showDialog() {
		mProgressDialog = ProgressDialog.show(this, null, "正在请求...");
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}

	private void dismissDialog() {
		// Does nothing when no dialog has been shown yet or it is already gone.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * Shared by both request kinds: it shows the progress dialog on start, hides it on error or
	 * completion, and shows a toast with the outcome.
	 */
	private AbstractWebLoadManager.OnWebLoadListener<ActiveCode> mPwdListener = new AbstractWebLoadManager.OnWebLoadListener<ActiveCode>() {

		@Override
		public void OnStart() {
			showDialog();
		}

		@Override
		public void OnError(String error) {
			dismissDialog();
			Toast.makeText(WicityerGetPwd.this, "请求失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void OnPaserComplete(ActiveCode activecode) {
			dismissDialog();
			if (activecode != null) {
				// The toast text comes from the server's retCode, for success and failure alike.
				CommonRetToast.showToast(WicityerGetPwd.this, activecode.getRetCode());
				// Only a successful reset closes the screen; a successful resend keeps it open.
				if(activecode.getRetCode().equals( CommonRetCode.SUCCESS.toString()) && !isResendactiveCode){
					finish();
				}
			} else {
				Toast.makeText(WicityerGetPwd.this, "请求失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void OnCancel() {

		}
	};
}
