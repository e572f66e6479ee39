/*
 * Checks two rules behind the portal jobs. The update notice setting stops the automatic prompt
 * but not the menu check, and statistics counters survive an upload that can't reach the server.
 * setUp reuses PortalJobsTest.freshProcess and then builds a ConfigManager, which the tests use to
 * set and read settings. Asynchronous steps are waited for with Await.await before any assertion.
 */
package com.cylalix.wicity.home;

import static com.cylalix.wicity.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.cylalix.stub.Backend;
import com.cylalix.stub.PortalService;
import com.cylalix.wicity.R;
import com.cylalix.wicity.common.CountTool;
import com.cylalix.wicity.core.manager.ConfigManager;
import com.cylalix.wicity.home.services.SubmitStatisticsService;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Rules the portal jobs rest on: update check, statistics reset. */
@RunWith(RobolectricTestRunner.class)
public class PortalRulesTest {

	private Application app;
	private ConfigManager config;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		app = RuntimeEnvironment.getApplication();
		PortalJobsTest.freshProcess(app);
		// Built after freshProcess so it works on the re-inited settings.
		config = new ConfigManager(app);
	}

	/** "Don't ask again" stops the automatic prompt; the menu check still offers the newer client. */
	@Test
	public void updateCheck() throws Exception {
		// The wait below ends once a download URL is known, which means the check has run. Only
		// after that can the absence of the prompt be asserted.
		config.setUpdateNotice(true);
		WicityHomeActivity home = Robolectric.buildActivity(WicityHomeActivity.class).setup().get();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return config.getDownloadUrl() != null;
			}
		});
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// Either no dialog or a dialog without checkAsk passes, since some other dialog may be
		// showing.
		assertTrue(shown == null || shown.findViewById(R.id.checkAsk) == null);
		// onMenuOpened builds the option menu. Its popup content is searched for the GridView, and
		// item 2 is the one expected to run the update check.
		home.onMenuOpened(0, null);
		GridView menu = (GridView) find((ViewGroup) home.optionMenu.getContentView());
		menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
		assertEquals("发现新版本，是否现在升级？",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * Depth-first search for the first GridView below g, checking each child before its subtree.
	 * Returns null when there is none.
	 */
	private static View find(ViewGroup g) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			if (v instanceof GridView) {
				return v;
			}
			View in = v instanceof ViewGroup ? find((ViewGroup) v) : null;
			if (in != null) {
				return in;
			}
		}
		return null;
	}

	/** Counters stay for the next upload when the statistics server can't be reached. */
	@Test
	public void statisticsKeptUnlessServerAnswersZero() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		CountTool.accumulator.clear();
		for (int i = 0; i < 3; i++) {
			CountTool.businessOnClick("天气预报");
		}
		int before = PortalService.counts().size();
		String port = System.getProperty("http.proxyPort");
		// Port 1 keeps the upload from reaching the server. The old value is put back in finally
		// so later tests reach it again.
		System.setProperty("http.proxyPort", "1");
		try {
			final ServiceController<SubmitStatisticsService> s = Robolectric.buildService(SubmitStatisticsService.class);
			s.create().startCommand(0, 1);
			await(new Callable<Boolean>() {
				public Boolean call() {
					// The counters can't be polled for a change that must not happen, so the
					// service stopping itself marks the end of its work instead.
					return shadowOf(s.get()).isStoppedBySelf();
				}
			});
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals(Integer.valueOf(3), CountTool.accumulator.get("天气预报"));
		// No record reached the server, so the number of received uploads is unchanged.
		assertEquals(before, PortalService.counts().size());
	}
}
