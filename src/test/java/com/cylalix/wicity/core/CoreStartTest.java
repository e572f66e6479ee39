/*
 * Checks the application's start in a Robolectric process: the managers its onCreate sets up, a
 * position found from the serving GSM cell while GPS is off, and a crash passed to the default
 * handler being offered for report on the next screen. Each test starts Backend first, and the
 * assertions then read its request log and crash-report list.
 */
package com.cylalix.wicity.core;

import static com.cylalix.wicity.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import org.robolectric.RuntimeEnvironment;

import com.cylalix.stub.Backend;
import com.cylalix.stub.PortalService;
import com.cylalix.wicity.WicityApplication;
import com.cylalix.wicity.core.api.Coreapi;
import com.cylalix.wicity.core.manager.ConfigManager;
import com.cylalix.wicity.core.manager.ThemeManager;
import com.cylalix.wicity.core.net.CacheManager;
import com.cylalix.wicity.home.nearby.LocationHelper;

/** J1: the process start, its position from the serving cell, and its crash report. */
@RunWith(RobolectricTestRunner.class)
public class CoreStartTest {

	/**
	 * The Robolectric application, on which onCreate has already run once before each test begins.
	 */
	private WicityApplication app;

	@Before
	public void setUp() {
		Backend.start();
		app = (WicityApplication) RuntimeEnvironment.getApplication();
	}


	@Test
	public void j1StartFindsPositionFromCell() throws Exception {
		// managers made by onCreate
		assertNotNull(ThemeManager.getInstance().getDrawable("ic_launcher"));
		// An unknown name yields null rather than a fallback drawable.
		assertNull(ThemeManager.getInstance().getDrawable("no_such_icon"));
		assertEquals(CacheManager.getCacheFileBaseDir().getPath(), ConfigManager.getInstance().getCurrentCacheDir());
		assertTrue(new File(Coreapi.getDexDirectory()).isDirectory());

		// the phone is in a known Shanghai cell and has no GPS
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_PHONE_STATE);
		// GPS is reported off, which leaves the cell location set next as the source the start is
		// meant to use.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(6158, 22652);
		shadowOf(tm).setCellLocation(cell);
		shadowOf(tm).setNetworkOperator("46000");

		// onCreate already ran before the cell was set, so it is run again to start the lookup
		// with the cell in place.
		app.onCreate();
		await(new Callable<Boolean>() {
			public Boolean call() {
				// A latitude of zero counts as no fix yet, and the helper's flag must be set as
				// well.
				return WicityApplication.currentLatitude != 0 && LocationHelper.isLocation;
			}
		});
		// The 1e-6 tolerance asks for the exact coordinates for this cell, not just a nearby
		// point.
		assertEquals(31.2390, WicityApplication.currentLatitude, 1e-6);
		assertEquals(121.4998, WicityApplication.currentLongitude, 1e-6);
		assertTrue(Backend.requests().contains("GET api.map.baidu.com/geocoder"));
	}

	@Test
	public void j1CrashIsReportedOnNextScreen() throws Exception {
		// The handler is called directly with a thread that never ran, so nothing in the test
		// process dies.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker"), new IllegalStateException("boom-j1"));
		// The report is offered on the next activity started, here a bare Activity.
		Robolectric.buildActivity(Activity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提交报告", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !PortalService.crashReports().isEmpty();
			}
		});
		// The newest report is read, since the list may hold earlier ones.
		String report = PortalService.crashReports().get(PortalService.crashReports().size() - 1);
		assertTrue(report, report.contains("boom-j1") && report.contains("thread: worker"));
	}
}
