/*
 * Checks the rules beneath the home screens: how SMEBusinessLoadManager turns catalogue JSON into
 * channels and businesses, which entries a grid tile's long-press menu offers for each install
 * state, and how favourites are added once and removed. Most tests first run the launch screen
 * through channelPager() so the static catalogue is loaded. They then build a HomeBusinessActivity
 * over that catalogue and wait for its four screens. longPress() opens a tile's menu without touch
 * events and returns its entries as strings, and tearDown runs whatever the main looper has due
 * within a second.
 */
package com.cylalix.wicity.home;

import static com.cylalix.wicity.Await.await;
import static com.cylalix.wicity.Await.awaitLoadsEnded;
import static com.cylalix.wicity.Await.awaitNext;
import static com.cylalix.wicity.home.HomePortalTest.grid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cylalix.stub.Backend;
import com.cylalix.wicity.R;
import com.cylalix.wicity.common.download.DownloadPage;
import com.cylalix.wicity.core.api.Coreapi;
import com.cylalix.wicity.core.api.Utility;
import com.cylalix.wicity.core.manager.ConfigManager;
import com.cylalix.wicity.home.bean.AllChannelBusiness;
import com.cylalix.wicity.home.bean.Business;
import com.cylalix.wicity.home.manager.BusinessCollectManager;
import com.cylalix.wicity.home.sme.manager.SMEBusinessLoadManager;
import com.cylalix.wicity.home.sme.manager.SMECacheManager;
import com.cylalix.wicity.home.views.BusinessView;
import com.cylalix.wicity.home.views.HomeFavoriteList;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Rules the home jobs rest on: the catalogue parser, the long-press menu choice, favourites add and remove. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	/** Runs what the screens still have queued while this test's context is alive. */
	@After
	public void tearDown() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Own screens are kept only when their class resolves; plug-ins and other apps always; appid from the name's pinyin. */
	@Test
	public void catalogueKeepsResolvableOwnScreensAndNamesPlugins() throws Exception {
		JSONObject json = new JSONObject(Backend.dataText("home/catalogue.json")).getJSONObject("310000");
		JSONObject travel = json.getJSONArray("channelbusiness").getJSONObject(3);
		// A copy of business 0 is made by a toString round trip, so business 0 stays as it was.
		// The copy is appended under a new name with a clientinvoke whose class does not exist.
		travel.getJSONArray("businesses").put(new JSONObject(travel.getJSONArray("businesses").getJSONObject(0).toString())
				.put("businessname", "无此页面").put("clientinvoke", "com.cylalix.wicity;.home.NoSuchActivity;#"));
		// A one-element array lets the anonymous listener hand back its result.
		final AllChannelBusiness[] result = new AllChannelBusiness[1];
		SMEBusinessLoadManager parser = new SMEBusinessLoadManager(RuntimeEnvironment.getApplication(), json);
		parser.setLoadListener(new SMEBusinessLoadManager.OnLoadListener() {
			public void onLoadComplete(AllChannelBusiness all) {
				result[0] = all;
			}
		});
		// The load finishes through the listener, so the test waits for result[0].
		parser.startLoad();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return result[0] != null;
			}
		});
		List<Business> kept = result[0].getChannelbusiness().get(3).getBusinesses();
		// Five are kept, and the appended entry, whose class does not resolve, is not among them.
		assertEquals(5, kept.size());
		// Entry 1 is the plug-in and entry 4 is another app.
		assertEquals("plugin", kept.get(1).getPackagename());
		assertEquals("app_tqyb", kept.get(1).getAppid());
		assertEquals("com.cylalix.metroguide", kept.get(4).getPackagename());
		assertEquals(".app.wap.WicityWapMustLoginActivity", kept.get(0).getClassname());
	}

	private static String[] longPress(GridView grid, int i) {
		View cell = grid.getAdapter().getView(i, null, grid);
		// The listener is called directly, so no touch or long-press timing is involved, and the
		// menu is read from the newest dialog.
		grid.getOnItemLongClickListener().onItemLongClick(grid, cell, i, i);
		CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		String[] s = new String[items.length];
		for (int k = 0; k < items.length; k++) {
			s[k] = items[k].toString();
		}
		return s;
	}

	/** The menu follows the business: own screen, missing plug-in, installed plug-in (older, current); uninstall tells the grid. */
	@Test
	public void longPressMenuFollowsInstallStateAndUninstallBroadcastsId() throws Exception {
		File plugin = new File(Coreapi.getDexDirectory(), "app_tqyb");
		// Removing the plug-in directory starts the weather tile as not installed.
		Utility.deleteDir(plugin);
		Activity channel = channelPager();
		GridView traffic = grid((BusinessView) channel.findViewById(R.id.businessView), 0);
		GridView travel = grid((BusinessView) channel.findViewById(R.id.businessView), 3);
		assertEquals(Arrays.asList("打开", "添加到常用应用"), Arrays.asList(longPress(traffic, 0)));
		// For a plug-in that is not installed, the third entry is the download one.
		assertEquals("下载", longPress(travel, 1)[2]);

		// Making ver also makes the plug-in directory that the next files go in.
		new File(plugin, "ver").mkdirs();
		new File(plugin, "app_dex.jar").createNewFile();
		new File(plugin, "ver/1").createNewFile();
		// Installed with version file 1, the menu offers open, add, uninstall and update.
		assertEquals(Arrays.asList("打开", "添加到常用应用", "卸载", "更新"), Arrays.asList(longPress(travel, 1)));
		new File(plugin, "ver/1").renameTo(new File(plugin, "ver/3"));
		// Renamed to version 3, the update entry goes, which leaves three.
		assertEquals(3, longPress(travel, 1).length);

		// Entry 2 is uninstall; its confirm dialog's positive button deletes the directory, and
		// the posted work runs on idle.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(plugin.exists());
		List<Intent> sent = shadowOf(channel.getApplication()).getBroadcastIntents();
		// The last broadcast carries the removed plug-in's appid as id, which is how the grid is
		// told.
		assertEquals("app_tqyb", sent.get(sent.size() - 1).getStringExtra("id"));
	}

	/** Add from a channel grid (twice: told it is there), remove from the favourites page's own menu. */
	@Test
	public void favouritesAddOnceAndRemoveFromFavouritesPage() throws Exception {
		Activity channel = channelPager();
		GridView life = grid((BusinessView) channel.findViewById(R.id.businessView), 1);
		Business nearby = (Business) life.getAdapter().getItem(0);
		// Removed first so the add starts from not collected, whatever earlier tests stored.
		BusinessCollectManager.removeBusiness(channel, nearby);
		longPress(life, 0);
		// Entry 1 of the menu adds the business to favourites.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(BusinessCollectManager.hasCollected(channel, nearby));
		longPress(life, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// A second add is refused with a toast instead of making a duplicate.
		assertEquals("您已经添加了！", ShadowToast.getTextOfLatestToast());

		HomeFavoriteList page = new HomeFavoriteList(channel);
		GridView favourites = (GridView) page.findViewById(R.id.gridView1);
		// The last tile opens the picker, so the newest favourite sits just before it.
		int at = favourites.getAdapter().getCount() - 2;
		assertEquals("周边搜索", ((Business) favourites.getAdapter().getItem(at)).getBusinessname());
		// On the favourites page, entry 1 of the menu removes instead.
		assertEquals("从常用应用移除", longPress(favourites, at)[1]);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertFalse(BusinessCollectManager.hasCollected(channel, nearby));
	}

	/** The channel pager over the catalogue the launch screen loaded. */
	private static Activity channelPager() throws Exception {
		// awaitNext returns once the launch screen moves on, and by then the catalogue is in the
		// static field.
		awaitNext(Robolectric.buildActivity(WicityLaunchActivity.class).setup().get());
		final Activity channel = Robolectric.buildActivity(HomeBusinessActivity.class).setup().get();
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The wait ends when all four channel screens exist.
				return ((BusinessView) channel.findViewById(R.id.businessView)).getChildCount() == 4;
			}
		});
		return channel;
	}

	/** A finger's long press on a grid tile shows the menu only; lifting the finger opens nothing. */
	@Test
	public void longPressByFingerShowsMenuWithoutOpeningTheBusiness() throws Exception {
		Activity channel = channelPager();
		GridView traffic = grid((BusinessView) channel.findViewById(R.id.businessView), 0);
		// A laid-out child is used, since the touch goes through the grid's own hit testing.
		View cell = traffic.getChildAt(0);
		float x = cell.getLeft() + cell.getWidth() / 2f;
		float y = cell.getTop() + cell.getHeight() / 2f;
		traffic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding past the long-press timeout, with 500 ms to spare, lets the long press fire
		// before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 500));
		traffic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("添加到常用应用", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[1].toString());
		// The lift after a long press must not also count as a click.
		assertNull(shadowOf(channel).getNextStartedActivity());
	}

	/** A blank icon shows the default icon in the picker and the grid; an icon link with no file extension binds there and on the plug-in tab. */
	@Test
	public void blankIconOrLinkWithoutExtensionBindsInPickerGridAndPluginTab() throws Exception {
		awaitNext(Robolectric.buildActivity(WicityLaunchActivity.class).setup().get());
		List<Business> travel = WicityLaunchActivity.sAllChannelBusiness.getChannelbusiness().get(3).getBusinesses();
		// Entry 0 gets a blank icon and entry 1 a link with no file extension, both on the static
		// catalogue the picker reads.
		travel.get(0).setBusinessicon("");
		travel.get(1).setBusinessicon("http://203.0.113.10/flyCityClientTest/images/12_weather");
		ExpandableListView picker = (ExpandableListView) Robolectric.buildActivity(HomeAppManagerActivity.class).setup().get()
				.findViewById(R.id.expandableListView1);
		// Group 3 child 0 is the blank one, and its icon must still have a drawable.
		View blank = picker.getExpandableListAdapter().getChildView(3, 0, false, null, picker);
		assertNotNull(((ImageView) blank.findViewById(R.id.app_icon)).getDrawable());
		// Child 1 is only bound, so the test checks that the extension-less link binds without
		// throwing.
		picker.getExpandableListAdapter().getChildView(3, 1, false, null, picker);
		final Activity channel = Robolectric.buildActivity(HomeBusinessActivity.class).setup().get();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ((BusinessView) channel.findViewById(R.id.businessView)).getChildCount() == 4;
			}
		});
		// grid cells take a new icon on an install event of their app
		GridView grid = grid((BusinessView) channel.findViewById(R.id.businessView), 3);
		for (int i = 0; i < 2; i++) {
			Business cell = (Business) grid.getAdapter().getItem(i);
			// Each grid item gets the same icon as the catalogue entry at its index before its
			// view is bound and its install event sent.
			cell.setBusinessicon(travel.get(i).getBusinessicon());
			grid.getAdapter().getView(i, null, grid);
			channel.sendBroadcast(new Intent(HomeBusinessActivity.INTENT_NOTIFY_INSTALL_CHANGE).putExtra("id", cell.getAppid()));
		}
		// Runs the receivers of the broadcasts sent above.
		shadowOf(Looper.getMainLooper()).idle();
		ListView plugins = (ListView) Robolectric.buildActivity(DownloadPage.class).setup().get().findViewById(R.id.plugin_list);
		assertEquals("天气预报", ((Business) plugins.getAdapter().getItem(0)).getBusinessname());
		plugins.getAdapter().getView(0, null, plugins);
		// The icon loads started by the bindings end while the context is alive.
		awaitLoadsEnded();
	}

	/** The picker opened without the launch's catalogue reads the cached one and leaves no file open on it. */
	@Test
	public void pickerReadsCachedCatalogueAndClosesIt() throws Exception {
		Activity launch = Robolectric.buildActivity(WicityLaunchActivity.class).setup().get();
		awaitNext(launch);
		// Without the static catalogue, the picker must read the cached file.
		WicityLaunchActivity.sAllChannelBusiness = null;
		final ExpandableListView picker = (ExpandableListView) Robolectric.buildActivity(HomeAppManagerActivity.class).setup().get()
				.findViewById(R.id.expandableListView1);
		// The cache file for the SME city URL, resolved in the same way as the descriptors below.
		String cache = SMECacheManager.getInstance().getCacheFile(new ConfigManager(launch).getSMECityUrl()).getCanonicalPath();
		// /proc/self/fd lists one link for each descriptor this process has open, and none may
		// resolve to the cache file.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertNotEquals(cache, fd.getCanonicalPath());
		}
		await(new Callable<Boolean>() {
			public Boolean call() {
				return picker.getExpandableListAdapter() != null && picker.getExpandableListAdapter().getGroupCount() == 4;
			}
		});
	}
}
