/*
 * Submits the user's ID card number and name for real-name verification against the phone passed
 * in by BangdshjActivity. checkRealName checks login, non-empty fields, the ID card format and
 * that the phone is present. It then starts an ActiveCodeLoadManager at WicityerLogin.REG_URL with
 * an account.syncName JSON body. realNameListener shows the progress dialog on start. On SUCCESS
 * it records the verified state through RealNameManager and closes the screen, and other return
 * codes become toasts.
 */
package com.cylalix.wicity.home.login.shiming;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.cylalix.wicity.home.login.bean.LoginUserData;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ShiMingRzhActivity extends Activity implements
		android.view.View.OnClickListener {
	private ProgressDialog mProgressDialog;
	private EditText idCardBox;// 身份证输入框
	private EditText nameBox;// 姓名输入框
	private String phonenum;
	/**
	 * Set from RealNameManager.init in onCreate, so it is the shared instance. The success
	 * callback dereferences it.
	 */
	RealNameManager mRealNameManager;

	/**
	 * 实名认证 监听器，
	 * 
	 */
	private AbstractWebLoadManager.OnWebLoadListener<ActiveCode> realNameListener = new AbstractWebLoadManager.OnWebLoadListener<ActiveCode>() {
		@Override
		public void OnPaserComplete(ActiveCode obj) {
			dismissDialog();
			if (obj != null) {
				if (obj.getRetCode().equals(CommonRetCode.SUCCESS.toString())) {
					// "3" is the value RealNameManager treats as verified. The phone stored is the
					// login username, not the phonenum that was just verified.
					mRealNameManager.changeRealNameState("3", WicityLaunchActivity.ifLogining, LoginUserData.LoginUserData_Username);
					finish();
				} else if (obj.getRetCode().equals("300001")) {
					Toast.makeText(ShiMingRzhActivity.this,"用户手机号在实名认证信息库中不存在 ", Toast.LENGTH_SHORT).show();
				} else if (obj.getRetCode().equals("300002")) {
					Toast.makeText(ShiMingRzhActivity.this,"用户身份证号与实名认证信息库不一致", Toast.LENGTH_SHORT).show();	
                } else if (obj.getRetCode().equals("300003")) {
                	Toast.makeText(ShiMingRzhActivity.this,"用户姓名与实名认证信息库不一致", Toast.LENGTH_SHORT).show();	
                } else if (obj.getRetCode().equals("300004")) {
                	Toast.makeText(ShiMingRzhActivity.this,"300004 BOSS系统异常", Toast.LENGTH_SHORT).show();	
                } else {
                    Toast.makeText(ShiMingRzhActivity.this, obj.getMessage(), Toast.LENGTH_SHORT).show();
                }
			} else {
				Toast.makeText(ShiMingRzhActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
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
			Toast.makeText(ShiMingRzhActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wicityer_shimingrenzheng);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("实名认证");
		// This must be set before any request completes, because realNameListener uses
		// mRealNameManager on success.
		mRealNameManager = RealNameManager.init(this);
		// This is null when the screen is started without the extra, and checkRealName then
		// refuses to submit.
		phonenum = getIntent().getStringExtra("phonenum");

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
		 
		// The ids follow the phone-binding layout's naming, but here the code box holds the ID
		// card number and the username box holds the name.
		idCardBox = (EditText) findViewById(R.id.verficode__box);
		nameBox = (EditText) findViewById(R.id.verficode_username);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.verficode_ok :
			checkRealName();
			break;
		}
	}

	/**
	 * 校验输入并提交实名认证
	 */
	private void checkRealName() {
		if (!WicityLaunchActivity.ifLogining) {
			Toast.makeText(ShiMingRzhActivity.this, "请登录无线城市客户端", Toast.LENGTH_SHORT).show();
			return;
		}
		// Null text and text that is blank after trimming are both rejected, so a name made only
		// of spaces is refused.
		if (idCardBox.getText() == null || nameBox.getText() == null) {
			Toast.makeText(ShiMingRzhActivity.this, "条件不为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (StringUtil.isNullOrEmpty(idCardBox.getText().toString().trim()) ||
			StringUtil.isNullOrEmpty(nameBox.getText().toString().trim())) {
			Toast.makeText(ShiMingRzhActivity.this, "条件不为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// The format check runs only after both fields are known to be non-empty.
		if(!StringUtil.isSocialNumber(idCardBox.getText().toString().trim())){
			Toast.makeText(ShiMingRzhActivity.this, "请填写正确的身份证号", Toast.LENGTH_SHORT).show();
			return;
		}
		if(StringUtil.isNullOrEmpty(phonenum)){
			Toast.makeText(ShiMingRzhActivity.this, "请填返回重新进入该界面", Toast.LENGTH_SHORT).show();
			return;
		}
		ActiveCodeLoadManager manager = new ActiveCodeLoadManager(ShiMingRzhActivity.this, WicityerLogin.REG_URL);
		manager.setManagerListener(realNameListener);
		manager.startManager(buildSyncNameRequestEntity());
	}

	/**
	 * Body shape:
	 * {"method":"account.syncName","params":{"phone":<encoded>,"idcard":<encoded>,"name":...,"tokenId":...}}.
	 * Phone and ID card are encoded with the user secret key, and the name is sent trimmed but not
	 * encoded. An exception leaves the returned entity null.
	 */
	private HttpEntity buildSyncNameRequestEntity() {
		JSONObject jsonObj = new JSONObject();
		StringEntity entity = null;
		try {
			jsonObj.put("method", "account.syncName");
			JSONObject params = new JSONObject();
			params.put("phone", EncryptUtil.getInstance().encode(phonenum, EncryptUtil.USER_SERCRETKEY));
			params.put("idcard", EncryptUtil.getInstance().encode(idCardBox.getText().toString().trim(), EncryptUtil.USER_SERCRETKEY));
			params.put("name", nameBox.getText().toString().trim());
			params.put("tokenId", LoginUserData.LoginUserData_TokenId);

			jsonObj.put("params", params);

			entity = new StringEntity(jsonObj.toString(), "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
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
		// These guards let the error and completion callbacks call this even when no dialog is
		// open.
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}
}
