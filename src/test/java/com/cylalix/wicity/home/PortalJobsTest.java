/*
 * Drives the portal screens, services and plug-in loader under Robolectric and checks what each
 * job leaves behind: dialogs, started intents, toasts, stored settings and files on disk. Before
 * each test, setUp starts Backend and calls freshProcess to rebuild the settings singletons, so
 * statics left over from an earlier test do not carry into the next one. Work that finishes off
 * the main thread is waited for with Await.await. Each call is handed a Callable whose condition
 * marks the end of that work, and the test reads the resulting state only after the wait.
 * PortalRulesTest calls freshProcess too, so the order of inits in it is shared.
 */
package com.cylalix.wicity.home;

import static com.cylalix.wicity.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalix.stub.Backend;
import com.cylalix.stub.PortalService;
import com.cylalix.wicity.R;
import com.cylalix.wicity.common.CountTool;
import com.cylalix.wicity.common.WicityUtils;
import com.cylalix.wicity.common.browser.BrowserActivity;
import com.cylalix.wicity.core.api.Coreapi;
import com.cylalix.wicity.core.api.LauncherActivity;
import com.cylalix.wicity.core.api.LauncherLoader;
import com.cylalix.wicity.core.manager.ConfigManager;
import com.cylalix.wicity.core.net.CacheManager;
import com.cylalix.wicity.home.manager.LoadingBgManager;
import com.cylalix.wicity.home.services.SubmitStatisticsService;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** One test per portal job: update (J5), cache manager, about, boot image, statistics, plug-in host, browser. */
@RunWith(RobolectricTestRunner.class)
public class PortalJobsTest {

	/**
	 * Application of the current test, replaced in every setUp. The shadows read started
	 * activities and granted permissions from it.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Backend is started before the application is fetched and the singletons are rebuilt, so
		// every test begins with it running.
		Backend.start();
		app = RuntimeEnvironment.getApplication();
		freshProcess(app);
	}

	/** Each test has a new application but keeps the statics of the last: init the settings singletons anew as a new process would. */
	static void freshProcess(Application app) throws Exception {
		// The static is cleared before ConfigManager.init so that init builds an instance for this
		// test's application. If the private field sInstance is renamed, getDeclaredField throws
		// NoSuchFieldException in every setUp.
		Field config = ConfigManager.class.getDeclaredField("sInstance");
		config.setAccessible(true);
		config.set(null, null);
		ConfigManager.init(app);
		// Only ConfigManager's static is cleared by hand. CacheManager and LoadingBgManager are
		// just inited again with the new application.
		CacheManager.init(app);
		LoadingBgManager.init(app);
	}


	/** The city list offers a newer client: the prompt's OK downloads it with progress and opens the installer. */
	@Test
	public void j5ClientUpdate() throws Exception {
		// setup() takes the home activity through create, start and resume. The prompt appears
		// later, so the wait looks for a showing dialog that holds the checkAsk view rather than
		// trusting whatever dialog came last.
		Robolectric.buildActivity(WicityHomeActivity.class).setup();
		await(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.checkAsk) != null;
			}
		});
		assertEquals(Color.WHITE, ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.checkAsk)).getCurrentTextColor());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A one-element array lets the anonymous Callable store the intent it finds.
		// getNextStartedActivity removes each intent it returns, so any non-VIEW intent seen while
		// polling is dropped.
		final Intent[] installer = new Intent[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				Intent i = shadowOf(app).getNextStartedActivity();
				if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) {
					installer[0] = i;
				}
				return installer[0] != null;
			}
		});
		// Once the installer intent is out, the latest dialog must be the download ProgressDialog,
		// already dismissed.
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(progress instanceof ProgressDialog && !progress.isShowing());
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		// The file the installer points at must have exactly PortalService.apkSize() bytes, which
		// shows the whole download was written before the install step.
		assertEquals(PortalService.apkSize(), new File(installer[0].getData().getPath()).length());
	}

	/** Storage choice is stored as mode index+1 and shown checked again; clear empties the cache folder and forgets the boot image. */
	@Test
	public void j11CacheManager() throws Exception {
		// A ConfigManager built here reads the same stored settings the activity writes, so its
		// getters see what the screen changed.
		ConfigManager config = new ConfigManager(app);
		// A boot image URL is stored first so the clear has something to forget. The final assert
		// expects it to be empty.
		config.setHashLoadUrl("http://203.0.113.10/flyCityClientTest/images/boot_21.png");
		// A file inside the current cache folder that the clear must delete.
		File cached = new File(config.getCurrentCacheDir(), "x.res");
		assertTrue(cached.createNewFile());
		HomeCacheManagerActivity a = Robolectric.buildActivity(HomeCacheManagerActivity.class).setup().get();
		assertEquals("缓存管理", ((TextView) a.findViewById(R.id.title)).getText().toString());
		a.findViewById(R.id.linearLayoutCacheSet).performClick();
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals("存储卡", items.getAdapter().getItem(1));
		// Item 1 is the second choice. Since the mode is stored as index+1, the expected mode is
		// 2.
		shadowOf(items).performItemClick(1);
		assertEquals(2, config.getCacheDirMode());
		a.findViewById(R.id.linearLayoutCacheSet).performClick();
		// Reopening the choice dialog maps the stored mode 2 back to checked position 1.
		assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
		a.findViewById(R.id.linearLayoutCacheClear).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets queued main-thread work run, so the file, setting and toast
		// checks see the result of the clear.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!cached.exists());
		assertEquals("", config.getHashLoadUrl());
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j12About() {
		// The version label is read back as plain text, and the time view must show the current
		// day in yyyy-MM-dd form.
		HomeAboutActivity a = Robolectric.buildActivity(HomeAboutActivity.class).setup().get();
		assertEquals("版本号：1.0-1", ((TextView) a.findViewById(R.id.ver_code)).getText().toString());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
				((TextView) a.findViewById(R.id.time)).getText().toString());
		// go_home must finish the about screen.
		a.findViewById(R.id.go_home).performClick();
		assertTrue(a.isFinishing());
	}

	/** The boot-screen ad image is cached and remembered with its id for the next launch. */
	@Test
	public void j13BootImage() throws Exception {
		final ConfigManager config = new ConfigManager(app);
		// getBeanBg fetches in the background. The wait ends when the stored load date becomes
		// "21", the id that also appears in boot_21.png.
		LoadingBgManager.getInstance().getBeanBg(app);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "21".equals(config.getLoadDate());
			}
		});
		assertEquals("http://203.0.113.10/flyCityClientTest/images/boot_21.png", config.getHashLoadUrl());
	}

	/** The service uploads the click counters with a valid verify code; the "0" answer resets them. */
	@Test
	public void j14Statistics() throws Exception {
		// The upload must carry the line number in its phone field, so the permission is granted
		// and the telephony shadow is given a number.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13800138000");
		// The accumulator is static and survives between tests, so it is cleared before the two
		// clicks that make the count 2.
		CountTool.accumulator.clear();
		CountTool.businessOnClick("公交查询");
		CountTool.businessOnClick("公交查询");
		// counts() holds one record per upload received. Its size now is the index of the record
		// this upload adds.
		final int before = PortalService.counts().size();
		Robolectric.buildService(SubmitStatisticsService.class).create().startCommand(0, 1);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The counter returns to 0 only after the server answers, so this wait also marks
				// the upload as done.
				return CountTool.accumulator.get("公交查询") == 0;
			}
		});
		Map<String, String> got = PortalService.counts().get(before);
		assertEquals("13800138000", got.get("phone"));
		assertEquals("310000", got.get("citycode"));
		// Counts are sent as name~count, here one name clicked twice.
		assertEquals("公交查询~2", got.get("counts"));
	}

	/** The host ends when the plug-in folder is missing or lies outside the dex folder. */
	@Test
	public void j15PluginHost() {
		// A folder beside the dex folder is made so that ../outside exists on disk. The host must
		// still refuse it because it lies outside the dex folder, while app_none is refused
		// because it does not exist.
		assertTrue(new File(Coreapi.getDexDirectory() + "/../outside").mkdirs());
		String[] appids = { "app_none", "../outside" };
		for (int i = 0; i < appids.length; i++) {
			Bundle para = new Bundle();
			para.putString("title", "机场巴士");
			// startLauncherActivity puts the appid into the para bundle of the intent it starts,
			// which the next assert reads back.
			LauncherLoader.startLauncherActivity(app, appids[i], "com.example.Plugin", para);
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals(appids[i], started.getBundleExtra("para").getString("appid"));
			// Built from the captured intent, the host activity must already be finishing once
			// setup returns.
			assertTrue(Robolectric.buildActivity(LauncherActivity.class, started).setup().get().isFinishing());
		}
	}

	/** The host ends when the plug-in folder is there but its launcher class is not. */
	@Test
	public void j15PluginClassMissing() {
		// app_noclass exists as a folder but holds no com.example.Plugin, so loading the class
		// must fail.
		assertTrue(new File(Coreapi.getDexDirectory(), "app_noclass").mkdirs());
		LauncherLoader.startLauncherActivity(app, "app_noclass", "com.example.Plugin", new Bundle());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertTrue(Robolectric.buildActivity(LauncherActivity.class, started).setup().get().isFinishing());
	}

	/** The test launcher checks the typed number and starts the launcher class of a known app. */
	@Test
	public void j15TestLauncher() {
		WicityTestActivity a = Robolectric.buildActivity(WicityTestActivity.class).setup().get();
		// With the number box empty, the first toast is the format refusal. The unknown number 999
		// then gives the second.
		a.findViewById(R.id.button1).performClick();
		assertEquals("请输入正确的app编号", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.appnum)).setText("999");
		a.findViewById(R.id.button1).performClick();
		assertEquals("请输入存在的app编号", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.appnum)).setText(" 59 ");
		// The number is typed with spaces around it, so the screen must trim it before it looks up
		// app 59.
		a.findViewById(R.id.button1).performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(LauncherActivity.class.getName(), started.getComponent().getClassName());
		// Number 59 maps to appid app59 and to the launcher class checked on the next line.
		assertEquals("app59", started.getStringExtra("appid"));
		assertEquals("com.cylalix.wicity.app.jichangbashi.JiChangBashiLanucher", started.getStringExtra("className"));
	}

	@Test
	public void j16Browser() {
		// The about screen serves only as the activity that openURL starts from.
		HomeAboutActivity from = Robolectric.buildActivity(HomeAboutActivity.class).setup().get();
		WicityUtils.openURL(from, "http://203.0.113.10/flyCityClientTest/activity/7.html", "城市活动");
		// openURL starts the browser with an intent. Building BrowserActivity from that intent
		// shows the title and URL travel in its extras.
		Intent started = shadowOf(from).getNextStartedActivity();
		BrowserActivity b = Robolectric.buildActivity(BrowserActivity.class, started).setup().get();
		assertEquals("城市活动", ((TextView) b.findViewById(R.id.browser_title_view)).getText().toString());
		WebView web = (WebView) b.findViewById(R.id.webview);
		// getLastLoadedUrl shows the WebView was given the URL unchanged.
		assertEquals("http://203.0.113.10/flyCityClientTest/activity/7.html", shadowOf(web).getLastLoadedUrl());
		b.findViewById(R.id.btn_home).performClick();
		assertTrue(b.isFinishing());
	}
}
