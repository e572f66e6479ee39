/*
 * Runs the account screens as a user would for the login tests: it starts real activities under
 * Robolectric, types into and clicks their views, and then polls with await until the asynchronous
 * effect shows up. That effect can be a finishing activity, a toast, an alert or a count of
 * backend requests. reset and logout clear the static login state in LoginUserData, Wicityer and
 * WicityLaunchActivity, so one test's login never carries into the next. register and login chain
 * the lower helpers into whole flows. awaitToast depends on click clearing older toasts first.
 */
package com.cylalix.wicity.home.login;

import static com.cylalix.wicity.Await.await;
import static com.cylalix.wicity.Await.awaitNext;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cylalix.stub.AccountService;
import com.cylalix.stub.Backend;
import com.cylalix.wicity.R;
import com.cylalix.wicity.home.WicityLaunchActivity;
import com.cylalix.wicity.home.bean.Wicityer;
import com.cylalix.wicity.home.login.bean.LoginUserData;
import com.cylalix.wicity.home.login.shiming.RealNameManager;

import java.lang.reflect.Field;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives the account screens as a user would; shared by the login tests. */
final class LoginTestSupport {
	/**
	 * Seeded from the clock modulo 9000000, so separate runs rarely reuse numbers; newPhone
	 * pre-increments it, so a seed of 1234 first yields "13800001235".
	 */
	private static int sPhone = (int) Math.floorMod(System.nanoTime(), 9000000L);

	private LoginTestSupport() {
	}

	/** Starts the backend and forgets any login of an earlier test (and its application's RealNameManager). */
	static void reset() throws Exception {
		Backend.start();
		logout();
		// The singleton is cleared by reflection so the next lookup builds a fresh manager;
		// renaming the field makes this throw NoSuchFieldException.
		Field f = RealNameManager.class.getDeclaredField("sInstance");
		f.setAccessible(true);
		f.set(null, null);
	}

	static void logout() {
		WicityLaunchActivity.ifLogining = false;
		Wicityer.wicityer = null;
		LoginUserData.LoginUserData_TokenId = null;
		LoginUserData.LoginUserData_UserId = null;
		LoginUserData.LoginUserData_Username = null;
		LoginUserData.wicityerSignUp = null;
		LoginUserData.signupActivityList.clear();
	}

	/** A China Mobile number no account has yet. */
	static synchronized String newPhone() {
		// %08d pads to eight digits so every number has eleven characters, and synchronized keeps
		// two callers from getting the same value.
		return "138" + String.format("%08d", ++sPhone);
	}


	static <T extends Activity> T start(Class<T> c, Intent i) {
		// setup drives the activity through create, start and resume, so its views exist and are
		// laid out when it is returned.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static <T extends Activity> T start(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the view; earlier toasts are forgotten, so a wait for a toast sees what the click brings. */
	static void click(Activity a, int id) {
		// Clearing first means a toast left by an earlier click cannot satisfy a later awaitToast.
		ShadowToast.reset();
		a.findViewById(id).performClick();
	}

	static void awaitFinish(final Activity a) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	static void awaitToast(final String text) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is compared, so a matching toast followed by another one
				// no longer counts.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}


	/** Waits for an alert with this message and presses its OK button. */
	static void awaitAlertOk(final String message) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// isShowing is checked so a dismissed dialog from an earlier step with the same
				// message is not taken as the new one.
				return d != null && d.isShowing() && message.equals(shadowOf(d).getMessage().toString());
			}
		});
		ok(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Presses the dialog's OK button (its handler runs on the main looper). */
	static void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the click handler that the dialog posted to the main looper before this
		// method returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** How many requests with a path ending so the backend has had. */
	static int served(String pathEnd) {
		int n = 0;
		for (String r : Backend.requests()) {
			// Only the tail of each recorded request is matched, so any method or host prefix
			// counts.
			n += r.endsWith(pathEnd) ? 1 : 0;
		}
		return n;
	}

	/** Waits until the backend has had that many such requests (it serves one at a time, so later ones see their effect). */
	static void awaitServed(final String pathEnd, final int count) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return served(pathEnd) >= count;
			}
		});
	}

	/** Signs up by phone through the sign-up screens with the SMS code the backend issued; leaves the user logged in. */
	static void register(String phone, String user, String pwd) throws Exception {
		// Counting before sign-up lets the final wait look for exactly one more credit post,
		// however many earlier tests made.
		int credits = served("postCreditInfo");
		WicityerSignUp s = start(WicityerSignUp.class);
		type(s, R.id.phonesignup_phone_box, phone);
		type(s, R.id.phonesignup_phone_box1, user);
		type(s, R.id.phonesignup_phone_box2, pwd);
		type(s, R.id.phonesignup_phone_box3, pwd);
		click(s, R.id.phonesignup_phone_signbutton);
		// awaitNext waits for the intent the sign-up screen starts, and the code-input screen is
		// built from it.
		WicityerSignUpInput in = start(WicityerSignUpInput.class, awaitNext(s));
		click(in, R.id.verficode_resend);
		awaitAlertOk("验证码已经发送到您指定的手机，请查收");
		// The code is read only after the alert confirms it was sent, so lastCode holds the one
		// just issued for this phone.
		type(in, R.id.wicityer_verficode_pwd_box, AccountService.lastCode());
		click(in, R.id.verficode_ok);
		awaitFinish(in);
		// The credit post is waited for so the caller sees the finished sign-up and the logged-in
		// state.
		awaitServed("postCreditInfo", credits + 1);
	}

	/** Logs in through the login screen with the typed account and password. */
	static WicityerLogin login(String account, String pwd) throws Exception {
		WicityerLogin l = start(WicityerLogin.class);
		type(l, R.id.wicityer_id_box, account);
		type(l, R.id.wicityer_pwd_box, pwd);
		click(l, R.id.home_login);
		// Returns once the screen finishes without checking whether login succeeded; callers
		// assert that themselves.
		awaitFinish(l);
		return l;
	}
}
