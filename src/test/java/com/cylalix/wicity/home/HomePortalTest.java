/*
 * Drives the home activity and the channel pager as a user would: the three home pages, the tabs,
 * option menu and exit dialog, hot activities, ads, the channel list, business grids that open
 * their own screens or plug-ins or download them, and the favourites picker. setUp builds a fresh
 * home each time and waits for its channel list, so every test starts from loaded pages. tearDown
 * drains the main looper and any running loads before the test's context goes. grid() and click()
 * reach a page's GridView and click a tile by index without layout. Several tests open the screen
 * an intent names by building that activity with the intent.
 */
package com.cylalix.wicity.home;

import static com.cylalix.wicity.Await.await;
import static com.cylalix.wicity.Await.awaitLoadsEnded;
import static com.cylalix.wicity.Await.awaitNext;
import static com.cylalix.wicity.Await.awaitTransfersEnded;
import static com.cylalix.wicity.Touch.tapWord;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalix.stub.Backend;
import com.cylalix.wicity.R;
import com.cylalix.wicity.WicityApplication;
import com.cylalix.wicity.app.dituchaxun.PointLocationSearchActivity;
import com.cylalix.wicity.app.gonggongwangdian.HomeSearchActivity;
import com.cylalix.wicity.common.browser.BrowserActivity;
import com.cylalix.wicity.core.api.Coreapi;
import com.cylalix.wicity.core.api.LauncherActivity;
import com.cylalix.wicity.core.api.Utility;
import com.cylalix.wicity.core.manager.ConfigManager;
import com.cylalix.wicity.home.bean.Business;
import com.cylalix.wicity.home.bean.PoiSearchItem;
import com.cylalix.wicity.home.manager.BusinessCollectManager;
import com.cylalix.wicity.home.nearby.HomeNearByActivity;
import com.cylalix.wicity.home.views.BusinessView;
import com.cylalix.wicity.home.views.HomeCategoryList;
import com.cylalix.wicity.home.views.HomeHotspotList;
import com.cylalix.wicity.home.views.ITitleFlowIndicator;
import com.cylalix.wicity.home.views.MyViewFlipper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** J4 home portal, J6 hot activities, J7 ads, J8 channels, J9 business grid, J10 favourites picker. */
@RunWith(RobolectricTestRunner.class)
public class HomePortalTest {

	/**
	 * The home under test; its pages are indexed 0 for hot activities, 1 for channels and ads, and
	 * 2 for favourites.
	 */
	private WicityHomeActivity home;
	private BusinessView pages;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		// The catalogue is a static field, so one kept from an earlier test is cleared before this
		// home starts.
		WicityLaunchActivity.sAllChannelBusiness = null;
		home = Robolectric.buildActivity(WicityHomeActivity.class).setup().get();
		pages = (BusinessView) home.findViewById(R.id.workspace);
		final ListView channels = (ListView) pages.getChildAt(1).findViewById(R.id.list);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Five rows in page 1's list mark the home as loaded.
				return channels.getAdapter() != null && channels.getAdapter().getCount() == 5;
			}
		});
	}

	/**
	 * Runs what the screens still have queued, and the answers of loads still running (such as an
	 * icon of the channel pager), while this test's context is alive.
	 */
	@After
	public void tearDown() throws Exception {
		// Tasks posted up to one second ahead run too, not only those due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		awaitLoadsEnded();
	}

	static GridView grid(ViewGroup pages, int page) {
		return (GridView) pages.getChildAt(page).findViewById(R.id.gridView1);
	}

	static View click(GridView grid, int i) {
		// A fresh view from the adapter takes the place of a laid-out cell, and the position and
		// the id are both the index.
		View cell = grid.getAdapter().getView(i, null, grid);
		grid.performItemClick(cell, i, i);
		return cell;
	}

	@Test
	public void j4HomePagesTabsMenuAndExit() throws Exception {
		// The city catalogue is posted at start, and the first dialog shown is the what's-new
		// notice.
		assertTrue(Backend.requests().contains("POST 203.0.113.1/sme/toclient/selectCityToClientPost.action"));
		AlertDialog whatsNew = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		whatsNew.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the button posted before the stored version is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the notice stores version 1 as the one seen.
		assertEquals(1, new ConfigManager(home).getHistoryVersion());
		ITitleFlowIndicator titles = (ITitleFlowIndicator) home.findViewById(R.id.titleFlowIndicator);
		assertEquals(3, pages.getChildCount());
		// Home opens on the middle page.
		assertEquals(1, titles.getCurrentPosition());

		home.findViewById(R.id.home_tab_nearby).performClick();
		assertEquals(HomeSearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// The pager is moved off the middle so the home tab has something to move back from.
		pages.setCurrentScreen(2);
		home.findViewById(R.id.home_tab_home).performClick();
		assertEquals(1, titles.getCurrentPosition());

		home.onMenuOpened(0, null);
		assertTrue(home.optionMenu.isShowing());
		((GridView) ((ViewGroup) home.optionMenu.getContentView()).getChildAt(0)).performItemClick(null, 4, 4);
		assertEquals(HomeAboutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertFalse(home.optionMenu.isShowing());

		// Back shows a confirmation dialog instead of finishing at once.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出" + home.getString(R.string.app_name) + "吗？", shadowOf(exit).getMessage().toString());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
	}

	@Test
	public void j6HotActivitiesExpandShareAndDetail() throws Exception {
		final ListView list = (ListView) pages.getChildAt(0).findViewById(R.id.list);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() > 0;
			}
		});
		View row = list.getChildAt(0);
		assertEquals("外滩灯光节", ((TextView) row.findViewById(R.id.title)).getText().toString());
		// Clicking a row expands its info text to 100 lines.
		list.performItemClick(row, 0, 0);
		assertEquals(100, ((TextView) row.findViewById(R.id.info)).getMaxLines());

		tapWord(row.findViewById(R.id.btn_share));
		// The started intent is a chooser, and the share intent with the text sits in its
		// EXTRA_INTENT.
		Intent share = (Intent) shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The share text is the info text followed by the detail link.
		assertEquals("外滩沿线灯光秀，每晚七点开始。http://203.0.113.10/flyCityClientTest/wap/activity1.jsp",
				share.getStringExtra(Intent.EXTRA_TEXT));
		row.findViewById(R.id.btn_detail).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), detail.getComponent().getClassName());
		// Detail opens the in-app browser on the same link, passed as WAPURL.
		assertEquals("http://203.0.113.10/flyCityClientTest/wap/activity1.jsp", detail.getStringExtra("WAPURL"));
	}

	@Test
	public void j7AdsLoadFlipAndOpenTheirLink() throws Exception {
		final MyViewFlipper flipper = ((HomeCategoryList) pages.getChildAt(1)).getMyViewFlipper();
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Two ad views appear once the ads have loaded, and the flipper is already
				// flipping by then.
				return flipper.getChildCount() == 2;
			}
		});
		assertTrue(flipper.isFlipping());
		flipper.showNext();
		flipper.getCurrentView().performClick();
		String link = shadowOf(home).getNextStartedActivity().getStringExtra("WAPURL");
		// The link an ad opens is the one kept in its view's tag.
		assertEquals(flipper.getCurrentView().getTag(), link);
		assertTrue(link.startsWith("http://203.0.113.10/flyCityClientTest/wap/ad1"));
	}

	@Test
	public void j8ChannelListOpensChannelPager() throws Exception {
		ListView list = (ListView) pages.getChildAt(1).findViewById(R.id.list);
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("生活", ((TextView) row.findViewById(R.id.title)).getText().toString());
		list.performItemClick(row, 2, 2);
		// The started intent is kept to build the pager with, so the pager opens on the channel
		// that was chosen.
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(HomeBusinessActivity.class.getName(), open.getComponent().getClassName());

		HomeBusinessActivity channel = Robolectric.buildActivity(HomeBusinessActivity.class, open).setup().get();
		BusinessView screens = (BusinessView) channel.findViewById(R.id.businessView);
		// Four channel screens; row 2 opens on screen 1, whose grid has 17 tiles.
		assertEquals(4, screens.getChildCount());
		assertEquals(1, ((ITitleFlowIndicator) channel.findViewById(R.id.titleFlowIndicator)).getCurrentPosition());
		assertEquals(17, grid(screens, 1).getAdapter().getCount());
		channel.findViewById(R.id.go_home).performClick();
		assertTrue(channel.isFinishing());
	}

	@Test
	public void j9GridOpensOwnScreenPluginOrDownloadsIt() throws Exception {
		// The weather plug-in's directory is removed so its tile starts as not installed.
		File plugin = new File(Coreapi.getDexDirectory(), "app_tqyb");
		Utility.deleteDir(plugin);
		HomeBusinessActivity channel = Robolectric.buildActivity(HomeBusinessActivity.class).setup().get();
		BusinessView screens = (BusinessView) channel.findViewById(R.id.businessView);
		// Screen 0 tile 0 is an own screen: it opens its activity with the business name as the
		// title.
		click(grid(screens, 0), 0);
		Intent own = awaitNext(channel);
		assertEquals(PointLocationSearchActivity.class.getName(), own.getComponent().getClassName());
		assertEquals("地图查询", own.getStringExtra("title"));

		// Mounted external storage is set before the download is offered.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(grid(screens, 3), 1);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getMessage().toString().contains("没有下载安装天气预报应用"));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The download is asked for by a broadcast that carries the zip's address as
				// download_url.
				for (Intent i : shadowOf(home.getApplication()).getBroadcastIntents()) {
					if ("http://203.0.113.1:8090/photourl/plug/android/app_tqyb.zip".equals(i.getStringExtra("download_url"))) {
						return true;
					}
				}
				return false;
			}
		});
		// Both waits let the transfer and its loads end before the plug-in is marked installed
		// below.
		awaitTransfersEnded();
		awaitLoadsEnded();

		// With app_dex.jar in the plug-in's directory, the same tile opens the launcher host with
		// the appid.
		plugin.mkdirs();
		new File(plugin, "app_dex.jar").createNewFile();
		click(grid(screens, 3), 1);
		Intent host = awaitNext(channel);
		assertEquals(LauncherActivity.class.getName(), host.getComponent().getClassName());
		assertEquals("app_tqyb", host.getStringExtra("appid"));
	}

	/** J39/J40 from the life channel: 周边搜索 opens the nearby grid, each outlet screen its own keyword. */
	@Test
	public void j40NearbyAndOutletScreensOpenFromTheLifeChannel() throws Exception {
		// A position is set for the nearby searches these screens start.
		WicityApplication.currentLatitude = 31.2304;
		WicityApplication.currentLongitude = 121.4737;
		HomeBusinessActivity channel = Robolectric.buildActivity(HomeBusinessActivity.class).setup().get();
		GridView life = grid((BusinessView) channel.findViewById(R.id.businessView), 1);
		click(life, 0);
		assertEquals(HomeSearchActivity.class.getName(), awaitNext(channel).getComponent().getClassName());
		// Keywords for life tiles 2 to 14 in order; the last two tiles start no search, so null is
		// expected for them.
		String[] keywords = { "自动提款机", "医院", "银行", "药店", "加油站", "宾馆酒店", "商场", "超市", "办公", "动物医疗", "服务区", null, null };
		Intent search = null;
		for (int i = 0; i < keywords.length; i++) {
			click(life, 2 + i);
			Intent open = awaitNext(channel);
			// Each tile's screen is built from the intent it started, and the keyword is read from
			// the activity that screen starts at once.
			Activity screen = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup().get();
			Intent next = shadowOf(screen).getNextStartedActivity();
			assertEquals(keywords[i], next == null ? null : ((PoiSearchItem) next.getSerializableExtra("poi")).getKeyword());
			// Only the intent of the 动物医疗 search is kept, to open the nearby list with.
			search = "动物医疗".equals(keywords[i]) ? next : search;
		}
		final ListView found = (ListView) Robolectric.buildActivity(HomeNearByActivity.class, search).setup().get().findViewById(R.id.nearby_list);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Footer rows are left out, so at least two real results must arrive.
				return found.getAdapter() != null && found.getAdapter().getCount() - found.getFooterViewsCount() >= 2;
			}
		});
	}

	@Test
	public void j10FavouritesPickerAddsToTheFavouritesPage() throws Exception {
		final GridView favourites = grid(pages, 2);
		final int count = favourites.getAdapter().getCount();
		// The last tile of the favourites grid opens the picker rather than a business.
		click(favourites, count - 1);
		assertEquals(HomeAppManagerActivity.class.getName(), awaitNext(home).getComponent().getClassName());

		HomeAppManagerActivity picker = Robolectric.buildActivity(HomeAppManagerActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.expandableListView1);
		assertEquals(4, list.getExpandableListAdapter().getGroupCount());
		// Child 2 of group 1 is checked as not collected before it is clicked.
		Business atm = (Business) list.getExpandableListAdapter().getChild(1, 2);
		assertFalse(BusinessCollectManager.hasCollected(picker, atm));
		// performItemClick takes a flat list position, so the packed group and child are turned
		// into one.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 2)), 0);
		assertTrue(BusinessCollectManager.hasCollected(picker, atm));
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The favourites page picks up the addition by itself and grows by one.
				return favourites.getAdapter().getCount() == count + 1;
			}
		});
	}

	/** J9: a tile of an installed app that has no launcher screen opens nothing, and the grid goes on. */
	@Test
	public void j9GridTileOfAppWithoutLauncherScreenOpensNothing() throws Exception {
		PackageInfo metro = new PackageInfo();
		metro.packageName = "com.cylalix.metroguide";
		// A package with no activities, so it has no launcher screen; tile 4 of screen 3 belongs
		// to it.
		shadowOf(home.getPackageManager()).installPackage(metro);
		HomeBusinessActivity channel = Robolectric.buildActivity(HomeBusinessActivity.class).setup().get();
		click(grid((BusinessView) channel.findViewById(R.id.businessView), 3), 4);
		assertNull(shadowOf(channel).getNextStartedActivity());
	}

	/** A hot activity whose text ends with the link separator is listed; a failed load is handed to the page, which stops its spinner. */
	@Test
	public void j6ActivityWithEmptyLinkListsAndFailedLoadEnds() throws Exception {
		// Loads started by setUp's home end first, so none of them reaches the server below.
		awaitLoadsEnded();
		// One item whose INFO ends with the separator and nothing after it; the request count is
		// not used here.
		HttpServer one = HomeLaunchTest.server("{\"items\":[{\"ID\":7,\"TITLE\":\"夜市\",\"INFO\":\"夜市开张。$$$\","
				+ "\"url\":\"http://203.0.113.10/flyCityClientTest/wap/activity7.jsp\"}]}", "getActivityList/310000", new AtomicInteger());
		String port = System.getProperty("http.proxyPort");
		try {
			System.setProperty("http.proxyPort", String.valueOf(one.getAddress().getPort()));
			// A new HomeHotspotList loads its items when it is made.
			final ListView listed = (ListView) new HomeHotspotList(home).findViewById(R.id.list);
			await(new Callable<Boolean>() {
				public Boolean call() {
					return listed.getAdapter() != null && listed.getAdapter().getCount() == 1;
				}
			});
			// Port 1 makes the second list's load fail; it must still show its list and hide the
			// progress bar.
			System.setProperty("http.proxyPort", "1");
			final HomeHotspotList failed = new HomeHotspotList(home);
			await(new Callable<Boolean>() {
				public Boolean call() {
					return failed.findViewById(R.id.list).getVisibility() == View.VISIBLE
							&& failed.findViewById(R.id.mProgressBar).getVisibility() == View.GONE;
				}
			});
		} finally {
			System.setProperty("http.proxyPort", port);
			one.stop(0);
		}
	}
}
