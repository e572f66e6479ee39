/*
 * Runs the account login screen: it checks the typed credentials or reuses stored ones, posts an
 * encoded JSON login request, and on success fills the shared login state and opens the requested
 * launcher entry. onCreate restores the saved account and may log in at once when auto-login is
 * on. onClick chooses between resending the stored encoded password and checking and encoding the
 * typed one. Both paths share one listener whose success branch fills LoginUserData, updates the
 * real-name state, posts a daily credit record and finishes the screen. The password field carries
 * the encoded password from request building to the success handler.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.wicity.R;
import com.cylalix.wicity.common.CountTool;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.api.LauncherLoader;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager;
import com.cylalix.wicity.core.manager.ConfigManager;
import com.cylalix.wicity.home.WicityLaunchActivity;
import com.cylalix.wicity.home.aam.EncryptUtil;
import com.cylalix.wicity.home.bean.Wicityer;
import com.cylalix.wicity.home.business.WicityerManager;
import com.cylalix.wicity.home.login.bean.CommonRetCode;
import com.cylalix.wicity.home.login.bean.CommonRetToast;
import com.cylalix.wicity.home.login.bean.LoginUserData;
import com.cylalix.wicity.home.login.shiming.RealNameManager;
import com.cylalix.wicity.home.sns.bean.SNSActiveCode;
import com.cylalix.wicity.home.sns.bean.SNSActiveCodeManager;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles taps on the sign-up, login, save-password and auto-login views itself; close and
 * forget-password use their own anonymous listeners.
 */
public class WicityerLogin extends Activity implements View.OnClickListener {
    /**
     * Public, static and not final, so every WicityerManager built below reads whatever value it
     * holds at the moment of the call.
     */
    public static String REG_URL = "http://203.0.113.1:17087/aam/rpc";
    public static int CODE_LOGIN = 0x1110;
    /**
     * Taken from the launching intent; a non-empty appid makes a successful login open that target
     * with title and lancher instead of returning RESULT_OK.
     */
    private String appid;
    private String lancher;
    private String title;
    private EditText nameid;
    private EditText pwdid;
    /**
     * Holds the encoded password of the last request built by either getLoginJsonString, and the
     * success handler copies it into LoginUserData.
     */
    private String password;
    private ImageView savepwd, autologin;
    private ProgressDialog mProgressDialog;
    private ConfigManager mConfigManager;
    /**
     * Set on any focus change of the password box, gaining or losing, so merely tapping it sends
     * the next login through full validation instead of the stored password.
     */
    private boolean isPwdChanged = false;
    RealNameManager mRealNameManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.wicityer_login);
        Intent intent = getIntent();
        appid = intent.getStringExtra("appid");
        title = intent.getStringExtra("title");
        lancher = intent.getStringExtra("lancher");

        mRealNameManager = RealNameManager.init(this);
        mConfigManager = new ConfigManager(WicityerLogin.this);
        nameid = (EditText) findViewById(R.id.wicityer_id_box);
        pwdid = (EditText) findViewById(R.id.wicityer_pwd_box);
        savepwd = (ImageView) findViewById(R.id.wicityer_login_item_icon0);
        autologin = (ImageView) findViewById(R.id.wicityer_login_item_icon1);

        TextView mtitle = (TextView) this.findViewById(R.id.title);
        mtitle.setText(R.string.wicityer_userinfo_title);

        ImageButton closeBtn = (ImageButton) this.findViewById(R.id.go_home);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WicityerLogin.this.finish();
            }
        });

        // 记住密码时填入保存的账号和密码
        if (mConfigManager.isSaveAccount()) {
            String account = mConfigManager.getLoginAccount();
            String pwd = mConfigManager.getLoginPwdOrig();
            nameid.setText(account);
            pwdid.setText(pwd);
            savepwd.setImageResource(R.drawable.selected_button_selected);
        } else {
            savepwd.setImageResource(R.drawable.selected_button);
        }

        // The auto-login request starts here, before the forget-password and focus listeners below
        // are attached; it always uses the stored account and encoded password, not the fields.
        if (mConfigManager.isAutoLogin()) {
            autologin.setImageResource(R.drawable.selected_button_selected);
            // 自动登陆处理
            postLogin();
        } else {
            autologin.setImageResource(R.drawable.selected_button);
        }

        Button forgetPwdButton = (Button) this.findViewById(R.id.forgetPwd);
        forgetPwdButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WicityerLogin.this,
                        WicityerGetPwdInput.class);
                intent.putExtra("LoginTYPE", "0");
                startActivity(intent);
            }
        });

        pwdid.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                isPwdChanged = true;
            }
        });

        // 将此页面加入到页面栈中
        WicityLaunchActivity.LoginActivityList.add(this);
        // Registers this screen in both static activity lists; nothing here removes it again.
        LoginUserData.signupActivityList.add(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.home_sign_up:
            Intent intent = new Intent(this, WicityerSignUp.class);
            startActivity(intent);
            break;
        case R.id.home_login:
            // Stored credentials are reused only when both are non-empty, the account box still
            // equals the stored account and the password box was never focused. For example,
            // stored "user1", box "user1" and no focus gives postLogin(); after a tap on the
            // password box it goes to loginAct().
            if (mConfigManager.isSaveAccount()) {
                if (!mConfigManager.getLoginAccount().equals("")
                        && !mConfigManager.getLoginPwd().equals("")
                        && mConfigManager.getLoginAccount().equals(nameid.getText().toString()) && !isPwdChanged) {
                    postLogin();
                } else {
                    // The raw typed password is stored at this point; it becomes the encoded form
                    // only if validation passes and getLoginJsonString(username, pwd) runs with
                    // save-account still on.
                    mConfigManager.setLoginAccount(nameid.getText().toString());
                    mConfigManager.setLoginPwd(pwdid.getText().toString());
                    loginAct();
                }
            } else {
                loginAct();
            }
            break;
        case R.id.loginrelativeLayoutsavepwd:
            // 如果选中自动登陆，则无法取消记住密码
            if (!mConfigManager.isAutoLogin()) {
                if (mConfigManager.isSaveAccount()) {
                    savepwd.setImageResource(R.drawable.selected_button);
                    mConfigManager.setSaveAccount(false);
                } else {
                    savepwd.setImageResource(R.drawable.selected_button_selected);
                    mConfigManager.setSaveAccount(true);
                }
            }
            break;
        // Turning auto-login on also forces save-account on, because auto-login needs the stored
        // account and password; turning it off leaves save-account as it was.
        case R.id.loginrelativeLayoutautologin:
            if (mConfigManager.isAutoLogin()) {
                autologin.setImageResource(R.drawable.selected_button);
                mConfigManager.setAutoLogin(false);
            } else {
                autologin.setImageResource(R.drawable.selected_button_selected);
                mConfigManager.setAutoLogin(true);
                savepwd.setImageResource(R.drawable.selected_button_selected);
                mConfigManager.setSaveAccount(true);
            }
            break;
        }
    }

    /**
     * Checks the fields in order: empty name or password, then the username format, which may be
     * either the username filter or a mobile number, then password validity. Each failure shows a
     * toast, and a format failure clears only the offending box and focuses it.
     */
    private void loginAct() {
        String userName = nameid.getText().toString();
        String pwd = pwdid.getText().toString();
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwd)) {
            Toast.makeText(WicityerLogin.this, "用户名和密码不能为空!", Toast.LENGTH_SHORT)
                    .show();
        }
        else if (StringUtil.StringFilterUsername(userName) || StringUtil.isMobileNO(userName)) {
            if (StringUtil.isPwdUnValid(pwd, true)) {
                Toast.makeText(WicityerLogin.this, "密码无效!", Toast.LENGTH_SHORT)
                        .show();
                pwdid.setText(null);
                pwdid.requestFocus();
            } else {
                postLogin(userName, pwd);
            }
        } else {
            Toast.makeText(WicityerLogin.this, "用户名格式错误!", Toast.LENGTH_SHORT)
                    .show();
            nameid.setText(null);
            nameid.requestFocus();
        }
    }

    /**
     * 登录请求
     */
    private void postLogin(String userName, String pwd) {
        // Builds a new manager for each attempt, so repeated taps can start parallel requests. An
        // encoding or JSON error is only printed, no listener callback follows, and the user gets
        // no message.
        WicityerManager mWicityerManager = new WicityerManager(
                WicityerLogin.this, REG_URL, true);
        try {
            StringEntity entity = new StringEntity(getLoginJsonString(
                    userName, pwd), HTTP.UTF_8);
            mWicityerManager.setManagerListener(mListener);
            mWicityerManager.startManager(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 自动登录
     */
    private void postLogin() {
        // Uses getLoginJsonString() with no arguments, which reads the account and the
        // already-encoded password from ConfigManager instead of the input boxes.
        WicityerManager mWicityerManager = new WicityerManager(
                WicityerLogin.this, REG_URL, true);
        try {
            StringEntity entity = new StringEntity(getLoginJsonString(),
                    HTTP.UTF_8);
            mWicityerManager.setManagerListener(mListener);
            mWicityerManager.startManager(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored password is sent as it is, because it was saved encoded, while the stored account
     * is plain and is encoded here on every call. Only the method name is logged, not the
     * parameters.
     */
    public String getLoginJsonString() throws JSONException {
        String account = mConfigManager.getLoginAccount();
        password = mConfigManager.getLoginPwd();
        JSONObject result = new JSONObject();
        result.put("method", "account.login");
        JSONObject params = new JSONObject();
        params.put("account", EncryptUtil.getInstance().encode(account, EncryptUtil.USER_SERCRETKEY));
        params.put("password", password);
        result.put("params", params);
        Log.d("i", "login request:" + result.optString("method"));
        return result.toString();
    }

    public String getLoginJsonString(String username, String pwd)
            throws JSONException {
        // Both account and password are encoded with EncryptUtil.USER_SERCRETKEY. Newlines are
        // then removed, so an encoded value such as "ab\ncd" is sent and saved as "abcd".
        password = EncryptUtil.getInstance().encode(pwd, EncryptUtil.USER_SERCRETKEY);
        //防止出现回车分行换行符
        if(password.contains("\n")){
            password = password.replace("\n", "");
        }
        // 自动登陆中需要
        if (mConfigManager.isSaveAccount()) {
            // With save-account on, the account, the encoded password and the typed original are
            // all stored, so later auto-logins and the success handler can read them back.
            mConfigManager.setLoginAccount(username);
            mConfigManager.setLoginPwd(password);
            mConfigManager.setLoginPwdOrig(pwd);
        }
        JSONObject result = new JSONObject();
        result.put("method", "account.login");
        JSONObject params = new JSONObject();
        params.put("account", EncryptUtil.getInstance().encode(username, EncryptUtil.USER_SERCRETKEY));
        params.put("password", password);
        result.put("params", params);
        Log.d("i", "login request:" + result.optString("method"));
        return result.toString();
    }


    /**
     * Dialog显示
     */
    private void showDialog() {
        // Cancelable lets the back key close the dialog, but nothing shown here stops the running
        // request when that happens.
        mProgressDialog = ProgressDialog.show(WicityerLogin.this, null,
                "正在登录...");
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    /**
     * Dialog隐藏
     */
    private void dismissDialog() {
        // 直接dismiss可能抛出 java.lang.IllegalArgumentException: View not attached to window manager
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Receives the login result; OnStart opens the progress dialog and both completion paths close
     * it first.
     */
    private AbstractWebLoadManager.OnWebLoadListener<Wicityer> mListener = new AbstractWebLoadManager.OnWebLoadListener<Wicityer>() {

        @Override
        public void OnStart() {
            showDialog();
        }

        @Override
        public void OnPaserComplete(Wicityer result) {
            dismissDialog();
            if (result != null) {
                // The return code is shown as a toast whatever its value; the code below runs only
                // when it matches CommonRetCode.SUCCESS.
                String ret = result.getWicityerRet();
                Log.d("TEXT", "ret:" + ret + "!");
                Log.d("TEXT", "userid:" + result.getWicityerUserId());
                CommonRetToast.showToast(WicityerLogin.this, ret);
                Log.d("TAG", "ret ====" + ret);
                if (TextUtils.equals(ret, CommonRetCode.SUCCESS.toString())) {
                    Wicityer.wicityer = result;

                    // 登录成功的界面跳转
                    WicityLaunchActivity.ifLogining = true;
                    LoginUserData.LoginUserData_Name = nameid.getText()
                            .toString();
                    LoginUserData.LoginUserData_Username = EncryptUtil
                            .getInstance().decode(result.getWicityerPhone(), EncryptUtil.USER_SERCRETKEY);
                    LoginUserData.LoginUserData_TokenId = result
                            .getWicityerToken();
                    LoginUserData.LoginUserData_UserId = result
                            .getWicityerUserId();
                    // This is the encoded password set by whichever getLoginJsonString built the
                    // request.
                    LoginUserData.LoginUserData_PassWord = password;

                    // 改变实名认证的状态
                    mRealNameManager
                            .changeRealNameState(result.getmRealNameAuthStatus(),
                                    WicityLaunchActivity.ifLogining, LoginUserData.LoginUserData_Username);

                    // With save-account on, the plain password comes from ConfigManager, which the
                    // auto-login path needs because the password box may not hold it; otherwise it
                    // is read from the box.
                    if(mConfigManager.isSaveAccount()){
                        LoginUserData.LoginUserData_PassWord_orig = mConfigManager.getLoginPwdOrig();
                    } else {
                        LoginUserData.LoginUserData_PassWord_orig = pwdid.getText().toString();
                    }

                    // Posts a "daylogin" credit record with the new user id and token to a
                    // separate endpoint; its listener ignores every callback, so the result never
                    // affects the login flow.
                    SNSActiveCodeManager manager = new SNSActiveCodeManager(
                            WicityerLogin.this,
                            "http://203.0.113.2/flyCityClientTest/services/postCreditInfo");
                    manager.setManagerListener(mCreditListener);
                    manager.startManager(WicityerInsertCreditRecord.insertCreditRecord(result.getWicityerUserId(), "daylogin",
                            result.getWicityerToken(), "310000"));

                    // CountTool records the title before the target launcher activity opens; with
                    // no appid the caller just gets RESULT_OK, and the screen finishes in both
                    // cases.
                    if (!StringUtil.isNullOrEmpty(appid)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", title);
                        CountTool.businessOnClick(title);
                        LauncherLoader.startLauncherActivity(WicityerLogin.this,
                                appid, lancher, bundle);
                    } else {
                        WicityerLogin.this.setResult(RESULT_OK);
                    }
                    WicityerLogin.this.finish();
                }
            } else {
                // A null parse result counts as a server-side failure; the application context is
                // used for the toast.
                Toast.makeText(WicityerLogin.this.getApplication(), "登录失败,服务器内部错误!",
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void OnError(String result) {
            // Any request failure gives the same generic toast, and the error text passed in is
            // not shown.
            dismissDialog();
            Toast.makeText(WicityerLogin.this, "请求失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void OnCancel() {

        }

    };
    /**
     * Every callback is empty, so the credit post shows no progress, message or error to the user.
     */
    private AbstractWebLoadManager.OnWebLoadListener<SNSActiveCode> mCreditListener = new AbstractWebLoadManager.OnWebLoadListener<SNSActiveCode>() {

        @Override
        public void OnStart() {

        }

        @Override
        public void OnPaserComplete(SNSActiveCode result) {

        }

        @Override
        public void OnError(String result) {

        }

        @Override
        public void OnCancel() {

        }

    };

}
