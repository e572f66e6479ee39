/*
 * Walks each account job through its screens, using the LoginTestSupport helpers and the SMS codes
 * that AccountService hands out. Most tests register a fresh number from newPhone so accounts
 * never clash between tests. citywalker is an account that already exists and has no phone bound.
 * Login state is read from the static fields WicityLaunchActivity.ifLogining and LoginUserData,
 * and setUp calls reset before each test. Screens are chained by taking the next started intent of
 * one activity and starting the next activity with it, so extras pass between them as in the app.
 */
package com.cylalix.wicity.home.login;

import static com.cylalix.wicity.Await.await;
import static com.cylalix.wicity.Await.awaitNext;
import static com.cylalix.wicity.home.login.LoginTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.cylalix.stub.AccountService;
import com.cylalix.wicity.R;
import com.cylalix.wicity.app.wap.WicityWapMustLoginActivity;
import com.cylalix.wicity.common.views.MyDatePicker;
import com.cylalix.wicity.core.manager.ConfigManager;
import com.cylalix.wicity.home.WicityHomeActivity;
import com.cylalix.wicity.home.WicityLaunchActivity;
import com.cylalix.wicity.home.aam.EncryptUtil;
import com.cylalix.wicity.home.aam.WicityerGetPwd;
import com.cylalix.wicity.home.login.bean.LoginUserData;
import com.cylalix.wicity.home.login.shiming.BangdshjActivity;
import com.cylalix.wicity.home.login.shiming.GuidZMRZActivity;
import com.cylalix.wicity.home.login.shiming.ShiMingRzhActivity;
import com.cylalix.wicity.home.sns.HomeRuleActivity;
import com.cylalix.wicity.home.sns.HomeWicityerProfile;

import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** One test per account job (J17-J26), through the screens against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	@Before
	public void setUp() throws Exception {
		reset();
	}

	/** J17: login with "auto login" saves the password and keeps it for the session; the next login screen logs in by itself. */
	@Test
	public void j17LoginSavePasswordAutoLogin() throws Exception {
		// register leaves the user logged in, as j18 shows, so logout comes first to reach a login
		// screen with no session.
		String phone = newPhone();
		register(phone, "login_" + phone, "secret1");
		logout();
		WicityerLogin l = start(WicityerLogin.class);
		type(l, R.id.wicityer_id_box, phone);
		type(l, R.id.wicityer_pwd_box, "secret1");
		// The auto-login choice is what makes the next login screen fill in the password and log
		// in by itself.
		click(l, R.id.loginrelativeLayoutautologin);
		click(l, R.id.home_login);
		awaitFinish(l);
		assertEquals(Activity.RESULT_OK, shadowOf(l).getResultCode());
		assertTrue(WicityLaunchActivity.ifLogining);
		// The kept password is the EncryptUtil encoding with USER_SERCRETKEY, compared with line
		// breaks removed from the encoded form.
		assertEquals(EncryptUtil.getInstance().encode("secret1", EncryptUtil.USER_SERCRETKEY).replace("\n", ""),
				LoginUserData.LoginUserData_PassWord);
		// The token of this session is kept to show that the automatic login below gets a new one.
		String firstToken = LoginUserData.LoginUserData_TokenId;
		logout();
		WicityerLogin again = start(WicityerLogin.class);
		// The password box is already filled when the screen opens, before any typing.
		assertEquals("secret1", text(again, R.id.wicityer_pwd_box));
		awaitFinish(again);
		assertTrue(WicityLaunchActivity.ifLogining);
		assertFalse(firstToken.equals(LoginUserData.LoginUserData_TokenId));
	}

	/** J18: sign-up by phone with the SMS code the server sent logs the new user in. */
	@Test
	public void j18SignUpByPhone() throws Exception {
		String phone = newPhone();
		register(phone, "signup_" + phone, "secret1");
		assertTrue(WicityLaunchActivity.ifLogining);
		// After phone sign-up the username is the phone, not the nickname given to register, yet
		// the nickname still works as a login name below.
		assertEquals(phone, LoginUserData.LoginUserData_Username);
		assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
		logout();
		login("signup_" + phone, "secret1");
		assertTrue(WicityLaunchActivity.ifLogining);
	}

	/** J19: forgotten password: code to the phone, new password with it, login with the new one. */
	@Test
	public void j19ForgottenPassword() throws Exception {
		String phone = newPhone();
		register(phone, "reset_" + phone, "secret1");
		logout();
		WicityerLogin l = start(WicityerLogin.class);
		click(l, R.id.forgetPwd);
		WicityerGetPwdInput in = start(WicityerGetPwdInput.class, shadowOf(l).getNextStartedActivity());
		type(in, R.id.wicityer_login_binding_box, phone);
		click(in, R.id.wicityer_login_binding_ok);
		awaitAlertOk("验证码已经发送到您手机中，请查收");
		Intent next = shadowOf(in).getNextStartedActivity();
		// EnterName carries the phone on to the reset screen.
		assertEquals(phone, next.getStringExtra("EnterName"));
		WicityerGetPwd g = start(WicityerGetPwd.class, next);
		// AccountService.lastCode() is the last code issued, so it must be read after the send
		// step, not before.
		type(g, R.id.wicityer_getpwd_id_box, AccountService.lastCode());
		type(g, R.id.wicityer_getpwd_box1, "newpass2");
		type(g, R.id.wicityer_getpwd_box2, "newpass2");
		click(g, R.id.wicityer_getpwd_ok);
		awaitFinish(g);
		login(phone, "newpass2");
		assertTrue(WicityLaunchActivity.ifLogining);
	}

	/** J20: the home's user tab opens the profile home: name, credit and experience, and the user-centre menu. */
	@Test
	public void j20ProfileHome() throws Exception {
		String phone = newPhone();
		register(phone, "home_" + phone, "secret1");
		WicityHomeActivity home = start(WicityHomeActivity.class);
		// The user tab starts the profile through an intent, which is captured and used to build
		// it.
		click(home, R.id.home_tab_integration);
		final HomeWicityerProfile p = start(HomeWicityerProfile.class, shadowOf(home).getNextStartedActivity());
		// Profile values come from the server. The wait ends when credit has text, and only then
		// are the name and rank read.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text(p, R.id.credit).length() > 0;
			}
		});
		assertEquals("home_" + phone, text(p, R.id.user_name));
		// A new account is expected to hold credit 2 and experience 5, the same values j22 reads
		// on the credit page.
		assertEquals("2", text(p, R.id.credit));
		assertEquals("5", text(p, R.id.rank));
		click(p, R.id.home_user_center);
		WicityerUserCenterList list = start(WicityerUserCenterList.class, shadowOf(p).getNextStartedActivity());
		click(list, R.id.usercenterlist_credit);
		// The credit row opens the action screen with type "1". j22 uses "1" for the credit page
		// and "2" for the password change.
		assertEquals("1", shadowOf(list).getNextStartedActivity().getStringExtra("LoginUserCenterActionType"));
		// Logout clears the session flag and closes the profile.
		click(p, R.id.home_logout);
		assertFalse(WicityLaunchActivity.ifLogining);
		assertTrue(p.isFinishing());
	}

	/** J21: the profile loads from the server; nickname, gender and birthday edits are saved. */
	@Test
	public void j21ProfileViewAndEdit() throws Exception {
		String phone = newPhone();
		register(phone, "edit_" + phone, "secret1");
		final WicityerUserCenter u = start(WicityerUserCenter.class);
		awaitText(u, R.id.wicityer_userinfo_nickname_box, "edit_" + phone);
		assertEquals(phone, text(u, R.id.wicityer_uesrinfo_id_box1));
		// Rows login5, login6 and login8 open the nickname, gender and birthday dialogs in turn.
		click(u, R.id.uesrinfo_linearLayoutlogin5);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.editText_nickname)).setText("新昵称" + phone);
		ok(d);
		click(u, R.id.uesrinfo_linearLayoutlogin6);
		// Item 1 of the gender list is the second choice, which the second screen reads back
		// below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		click(u, R.id.uesrinfo_linearLayoutlogin8);
		d = ShadowAlertDialog.getLatestAlertDialog();
		((MyDatePicker) d.findViewById(R.id.datePicker)).updateDate(1990, 4, 7);
		ok(d);
		assertEquals("1990-05-07", text(u, R.id.wicityer_userinfo_birthday_box));
		// The edits stay on the screen until this button sends them. The second screen loads from
		// the server, which shows they were stored.
		click(u, R.id.wicityer_userinfo_button);
		awaitToast("操作成功！");
		WicityerUserCenter again = start(WicityerUserCenter.class);
		awaitText(again, R.id.wicityer_userinfo_nickname_box, "新昵称" + phone);
		assertEquals("女", text(again, R.id.wicityer_userinfo_sexy_box));
		assertEquals("1990-05-07", text(again, R.id.wicityer_userinfo_birthday_box));
	}

	/** J22: the credit page shows credit and experience in their own boxes; the password change takes effect. */
	@Test
	public void j22CreditAndChangePassword() throws Exception {
		String phone = newPhone();
		register(phone, "credit_" + phone, "secret1");
		// Type "1" opens the credit page, whose user id box must hold the id of the logged-in
		// user.
		WicityerUserCenterAction c = start(WicityerUserCenterAction.class,
				new Intent().putExtra("LoginUserCenterActionType", "1"));
		awaitText(c, R.id.credit_userinfo_credit_box, "2");
		assertEquals("5", text(c, R.id.credit_userinfo_empiricalvalue_box));
		assertEquals(LoginUserData.LoginUserData_UserId, text(c, R.id.wicityer_userinfo_userid_box));
		// Type "2" opens the password change: old password, new password and its confirmation.
		WicityerUserCenterAction p = start(WicityerUserCenterAction.class,
				new Intent().putExtra("LoginUserCenterActionType", "2"));
		type(p, R.id.updatepwd_id_box, "secret1");
		type(p, R.id.updatepwd_box1, "secret2");
		type(p, R.id.wicityer_getpwd_box2, "secret2");
		click(p, R.id.wicityer_getpwd_ok);
		awaitToast("操作成功！");
		logout();
		login(phone, "secret2");
		assertTrue(WicityLaunchActivity.ifLogining);
	}

	/** J23: an account without phone binds one with an SMS code, and an e-mail through the e-mail row. */
	@Test
	public void j23BindPhoneAndEmail() throws Exception {
		// citywalker has no phone bound, which is why it is used here instead of a fresh phone
		// sign-up.
		login("citywalker", "walker123");
		WicityerUserCenter u = start(WicityerUserCenter.class);
		awaitText(u, R.id.wicityer_userinfo_nickname_box, "城市漫步者");
		click(u, R.id.uesrinfo_linearLayoutlogin1);
		WicityerChangeUserInfo b = start(WicityerChangeUserInfo.class, shadowOf(u).getNextStartedActivity());
		String phone = newPhone();
		type(b, R.id.binding_phone_wicityer_id_box, phone);
		click(b, R.id.binding_phone_home_login);
		// The code is typed only after the alert confirms that it was sent.
		awaitAlertOk("验证码已经发送到您指定的手机，请查收！");
		type(b, R.id.binding_phone_wicityer_pwd_box, AccountService.lastCode());
		click(b, R.id.binding_phone_home_sign_up);
		awaitToast("操作成功！");
		click(u, R.id.uesrinfo_linearLayoutlogin2);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.editText_email)).setText("walker@example.com");
		ok(d);
		// The row shows the e-mail once the server accepts it. A new screen then shows both
		// bindings as loaded from the server.
		awaitText(u, R.id.wicityer_uesrinfo_email_value, "walker@example.com");
		WicityerUserCenter again = start(WicityerUserCenter.class);
		awaitText(again, R.id.wicityer_uesrinfo_id_box1, phone);
		assertEquals("walker@example.com", text(again, R.id.wicityer_uesrinfo_email_value));
	}

	/** J24: real-name chain: bind the phone with a code, then name and ID number; a number the server refuses fails. */
	@Test
	public void j24RealNameVerification() throws Exception {
		String phone = newPhone();
		register(phone, "real_" + phone, "secret1");
		GuidZMRZActivity g = start(GuidZMRZActivity.class);
		click(g, R.id.verficode_ok);
		BangdshjActivity b = start(BangdshjActivity.class, shadowOf(g).getNextStartedActivity());
		type(b, R.id.verficode_username, phone);
		click(b, R.id.verficode_resend);
		awaitToast("短信已发出，请等待");
		type(b, R.id.verficode__box, AccountService.lastCode());
		click(b, R.id.verficode_ok);
		// The next screen is awaited with awaitNext because it starts only after the server
		// accepts the code.
		ShiMingRzhActivity s = start(ShiMingRzhActivity.class, awaitNext(b));
		type(s, R.id.verficode_username, "张三");
		// The server refuses this first number. Its message is toasted and the real-name flag
		// stays false until the second number passes and closes the screen.
		type(s, R.id.verficode__box, "110105194912310");
		click(s, R.id.verficode_ok);
		awaitToast("用户身份证号与实名认证信息库不一致");
		assertFalse(new ConfigManager(RuntimeEnvironment.getApplication()).isRealName());
		type(s, R.id.verficode__box, "11010519491231002X");
		click(s, R.id.verficode_ok);
		awaitFinish(s);
		// isRealName is read through a new ConfigManager, so the flag must have been stored and
		// not just held by the screen.
		assertTrue(new ConfigManager(RuntimeEnvironment.getApplication()).isRealName());
	}

	/** J25: the profile's credit-rules row shows the rules page shipped in the assets. */
	@Test
	public void j25CreditRules() throws Exception {
		// This job needs no login, so no account is registered.
		HomeWicityerProfile p = start(HomeWicityerProfile.class);
		click(p, R.id.credit_rule);
		HomeRuleActivity r = start(HomeRuleActivity.class, shadowOf(p).getNextStartedActivity());
		WebView web = (WebView) r.findViewById(R.id.rule_webview);
		assertEquals("file:///android_asset/home_jifen.htm", shadowOf(web).getLastLoadedUrl());
		// The asset is read directly to check that the loaded page holds the expected rule text.
		// With \A as the delimiter, next() returns the whole stream.
		String page = new Scanner(r.getAssets().open("home_jifen.htm"), "UTF-8").useDelimiter("\\A").next();
		assertTrue(page.contains("每日登录"));
	}

	/** J26: the login-gated page asks for login first, then opens the page with the user's token. */
	@Test
	public void j26LoginGatedPage() throws Exception {
		String phone = newPhone();
		register(phone, "wap_" + phone, "secret1");
		logout();
		// visiturl ends with tokenid= so the token can be appended. The expected WAPURL is that
		// string followed by the current token.
		Intent i = new Intent().putExtra("title", "我的订单").putExtra("visiturl", "http://203.0.113.10/wap/orders?tokenid=");
		WicityWapMustLoginActivity w = start(WicityWapMustLoginActivity.class, i);
		assertEquals("该功能需要登录状态下才能访问", ShadowToast.getTextOfLatestToast());
		// The gate starts login for a result. After the helper logs in, that result is fed back by
		// hand.
		Intent toLogin = shadowOf(w).getNextStartedActivityForResult().intent;
		assertEquals(WicityerLogin.class.getName(), toLogin.getComponent().getClassName());
		login(phone, "secret1");
		// RESULT_OK after a real login makes the gate open the page and finish.
		shadowOf(w).receiveResult(toLogin, Activity.RESULT_OK, null);
		Intent page = shadowOf(w).getNextStartedActivity();
		assertEquals("http://203.0.113.10/wap/orders?tokenid=" + LoginUserData.LoginUserData_TokenId,
				page.getStringExtra("WAPURL"));
		assertTrue(w.isFinishing());
	}

	/**
	 * Waits until view id of a shows exactly s. It is used where a screen fills fields from a
	 * server answer.
	 */
	static void awaitText(final Activity a, final int id, final String s) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return s.equals(text(a, id));
			}
		});
	}
}
