/*
 * Checks the refusals behind the account jobs: local input checks that send nothing, server return
 * codes shown as toasts, wrong SMS codes, stale tokens and an unreachable server. The tests share
 * the LoginTestSupport helpers, and setUp resets their state. fill and tryLogin type a whole form
 * and press its button without waiting, so callers read the toast or await it. For one test the
 * server is made unreachable by setting http.proxyPort to 1, and the old value is restored in
 * finally.
 */
package com.cylalix.wicity.home.login;

import static com.cylalix.wicity.home.login.LoginTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.cylalix.wicity.R;
import com.cylalix.wicity.app.wap.WicityWapMustLoginActivity;
import com.cylalix.wicity.common.views.MyDatePicker;
import com.cylalix.wicity.core.manager.ConfigManager;
import com.cylalix.wicity.home.WicityLaunchActivity;
import com.cylalix.wicity.home.aam.WicityerGetPwd;
import com.cylalix.wicity.home.login.bean.LoginUserData;
import com.cylalix.wicity.home.login.shiming.GuidZMRZActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the account jobs rest on: input checks, server return codes shown as toasts, codes and tokens. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

	@Before
	public void setUp() throws Exception {
		reset();
	}

	/** Sign-up checks its fields locally (nothing is sent), then the server refuses a taken nickname and a taken phone. */
	@Test
	public void signUpInputAndTakenNames() throws Exception {
		String phone = newPhone();
		register(phone, "taken_" + phone, "secret1");
		logout();
		WicityerSignUp s = start(WicityerSignUp.class);
		// served counts the requests made to /aam/rpc so far. The count must stay the same through
		// the bad inputs, which shows they stop before any request.
		int rpc = served("/aam/rpc");
		// Each row gives the phone, nickname, password, confirmation and expected toast, and each
		// row breaks one rule. For example, the third row is valid except for the three-letter
		// nickname.
		String[][] bad = { { "", "someone1", "secret1", "secret1", "输入内容不能有空！" },
				{ phone, "some-one", "secret1", "secret1", "用户名格式错误！" },
				{ phone, "abc", "secret1", "secret1", "用户名过短！" },
				{ "13012345678", "someone1", "secret1", "secret1", "手机号码错误！" },
				{ phone, "someone1", "12", "12", "密码格式错误！" },
				{ phone, "someone1", "secret1", "secret2", "密码不匹配！" } };
		for (String[] b : bad) {
			fill(s, b[0], b[1], b[2], b[3]);
			assertEquals(b[4], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(rpc, served("/aam/rpc"));
		// A new phone with the taken nickname gets the nickname refusal. The taken phone with a
		// fresh nickname gets the phone refusal. Neither moves on to another screen.
		fill(s, newPhone(), "taken_" + phone, "secret1", "secret1");
		awaitToast("昵称不可用");
		fill(s, phone, "fresh_" + phone, "secret1", "secret1");
		awaitToast("账号已被占用！");
		assertNull(shadowOf(s).getNextStartedActivity());
	}

	/** Login refuses bad input locally and shows the server's code for an unknown account or a wrong password. */
	@Test
	public void loginChecksAndReturnCodes() throws Exception {
		WicityerLogin l = start(WicityerLogin.class);
		// Format errors are toasted at once, so they are read directly. An unknown account or a
		// wrong password needs the server, so those cases use awaitToast.
		tryLogin(l, "bad name!", "secret1");
		assertEquals("用户名格式错误!", ShadowToast.getTextOfLatestToast());
		tryLogin(l, "someone1", "12");
		assertEquals("密码无效!", ShadowToast.getTextOfLatestToast());
		tryLogin(l, "nobody_here", "secret1");
		awaitToast("账号不存在！");
		tryLogin(l, "citywalker", "wrongpass");
		awaitToast("密码错误！");
		// After all four refusals the screen stays open and there is still no session.
		assertFalse(l.isFinishing());
		assertFalse(WicityLaunchActivity.ifLogining);
		// Auto login is clicked before save password, and the save-account setting must be on
		// afterwards.
		click(l, R.id.loginrelativeLayoutautologin);
		click(l, R.id.loginrelativeLayoutsavepwd);
		assertTrue(new ConfigManager(l).isSaveAccount());
	}

	/** A code the server did not issue is refused at sign-up and at password reset. */
	@Test
	public void wrongCodeIsRefused() throws Exception {
		String phone = newPhone();
		// The code screen is started with the extras the sign-up form would pass, so no earlier
		// step is needed.
		Intent i = new Intent().putExtra("SignUpUserId", phone).putExtra("SignUpPwd", "secret1")
				.putExtra("username", "code_" + phone).putExtra("SignUpType", "phone");
		WicityerSignUpInput in = start(WicityerSignUpInput.class, i);
		// A code the server never issued.
		type(in, R.id.wicityer_verficode_pwd_box, "000000x");
		click(in, R.id.verficode_ok);
		awaitToast("验证码错误！");
		assertFalse(WicityLaunchActivity.ifLogining);
		WicityerGetPwd g = start(WicityerGetPwd.class, new Intent().putExtra("EnterName", "citywalker"));
		type(g, R.id.wicityer_getpwd_id_box, "000000x");
		type(g, R.id.wicityer_getpwd_box1, "newpass2");
		type(g, R.id.wicityer_getpwd_box2, "newpass2");
		click(g, R.id.wicityer_getpwd_ok);
		awaitToast("验证码错误！");
		// A refused code leaves the reset screen open.
		assertFalse(g.isFinishing());
	}

	/** Calls after login carry the token: a stale one is refused; the old password must match to change it. */
	@Test
	public void tokenAndOldPassword() throws Exception {
		String phone = newPhone();
		register(phone, "token_" + phone, "secret1");
		WicityerUserCenterAction p = start(WicityerUserCenterAction.class,
				new Intent().putExtra("LoginUserCenterActionType", "2"));
		// secret9 is not the registered password, so the change must be refused.
		type(p, R.id.updatepwd_id_box, "secret9");
		type(p, R.id.updatepwd_box1, "secret2");
		type(p, R.id.wicityer_getpwd_box2, "secret2");
		click(p, R.id.wicityer_getpwd_ok);
		awaitToast("旧密码错误！");
		// Overwriting the static token makes the next call carry a value the server never issued.
		LoginUserData.LoginUserData_TokenId = "stale";
		start(WicityerUserCenterAction.class, new Intent().putExtra("LoginUserCenterActionType", "1"));
		awaitToast("令牌失效！");
	}

	/**
	 * Without a user the profile load fails and a refused e-mail is not shown; the birthday picker refuses a date
	 * after today, the nickname dialog an empty name.
	 */
	@Test
	public void profileEditChecks() throws Exception {
		// No one is logged in here, so the profile load fails.
		WicityerUserCenter u = start(WicityerUserCenter.class);
		awaitToast("请求失败");
		click(u, R.id.uesrinfo_linearLayoutlogin8);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((MyDatePicker) d.findViewById(R.id.datePicker)).updateDate(2999, 0, 1);
		ok(d);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ent_person_career_datetime_error),
				ShadowToast.getTextOfLatestToast());
		assertEquals("", text(u, R.id.wicityer_userinfo_birthday_box));
		click(u, R.id.uesrinfo_linearLayoutlogin5);
		// Pressing OK with the nickname box left untouched triggers the empty-name check.
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("昵称不能为空！", ShadowToast.getTextOfLatestToast());
		click(u, R.id.uesrinfo_linearLayoutlogin2);
		d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.editText_email)).setText("walker@example.com");
		ok(d);
		// Without a session the server refuses the e-mail, and the row must stay empty.
		awaitToast("令牌失效！");
		assertEquals("", text(u, R.id.wicityer_uesrinfo_email_value));
	}

	/** Without login the gated page closes when login is cancelled, and the real-name check asks for login. */
	@Test
	public void loginRequired() throws Exception {
		WicityWapMustLoginActivity w = start(WicityWapMustLoginActivity.class,
				new Intent().putExtra("visiturl", "http://203.0.113.10/wap/orders?tokenid="));
		Intent toLogin = shadowOf(w).getNextStartedActivity();
		// Cancelling the login must close the gate without opening the page.
		shadowOf(w).receiveResult(toLogin, Activity.RESULT_CANCELED, null);
		assertTrue(w.isFinishing());
		assertNull(shadowOf(w).getNextStartedActivity());
		GuidZMRZActivity g = start(GuidZMRZActivity.class);
		click(g, R.id.verficode_ok);
		// The real-name guide checks the login first and starts nothing without it.
		assertEquals("请登录无线城市客户端", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(g).getNextStartedActivity());
	}

	/** A request that can't reach the server closes its progress dialog and says so, on every account screen. */
	@Test
	public void unreachableServerIsShown() throws Exception {
		// All screens are created while the server can still be reached. The port is broken
		// afterwards, so only their button actions fail.
		WicityerLogin l = start(WicityerLogin.class);
		Intent i = new Intent().putExtra("SignUpUserId", newPhone()).putExtra("SignUpPwd", "secret1")
				.putExtra("username", "fail_user").putExtra("SignUpType", "phone");
		WicityerSignUpInput in = start(WicityerSignUpInput.class, i);
		WicityerGetPwd g = start(WicityerGetPwd.class, new Intent().putExtra("EnterName", "citywalker"));
		WicityerChangeUserInfo b = start(WicityerChangeUserInfo.class, new Intent().putExtra("CenterItem", "1"));
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			tryLogin(l, "citywalker", "walker123");
			awaitFailed();
			click(in, R.id.verficode_resend);
			awaitFailed();
			type(in, R.id.wicityer_verficode_pwd_box, "123456");
			click(in, R.id.verficode_ok);
			awaitFailed();
			click(g, R.id.wicityer_getpwd_resend);
			awaitFailed();
			type(b, R.id.binding_phone_wicityer_id_box, newPhone());
			click(b, R.id.binding_phone_home_login);
			awaitFailed();
			// Toasts are reset before screens that send a request as they start, so awaitFailed
			// can't match the toast left by the previous step.
			ShadowToast.reset();
			start(WicityerUserCenterAction.class, new Intent().putExtra("LoginUserCenterActionType", "1"));
			awaitFailed();
			ShadowToast.reset();
			start(WicityerUserCenter.class);
			awaitFailed();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/** Waits for the failure toast and checks that the progress dialog of the request is gone. */
	private static void awaitFailed() throws Exception {
		awaitToast("请求失败");
		// The latest dialog is the progress dialog the failed request opened, and it must be
		// closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Types phone, nickname, password and confirmation into the sign-up boxes in that order, then
	 * presses sign up.
	 */
	private static void fill(WicityerSignUp s, String phone, String user, String pwd, String confirm) {
		type(s, R.id.phonesignup_phone_box, phone);
		type(s, R.id.phonesignup_phone_box1, user);
		type(s, R.id.phonesignup_phone_box2, pwd);
		type(s, R.id.phonesignup_phone_box3, confirm);
		click(s, R.id.phonesignup_phone_signbutton);
	}

	/**
	 * Types the account and password and presses login without waiting for an answer.
	 */
	private static void tryLogin(WicityerLogin l, String account, String pwd) {
		type(l, R.id.wicityer_id_box, account);
		type(l, R.id.wicityer_pwd_box, pwd);
		click(l, R.id.home_login);
	}
}
