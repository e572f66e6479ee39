/*
 * Drives each news screen end to end under Robolectric, against the Backend that setUp starts
 * before every test. Each test starts an activity with string extras through start. It then waits
 * with list or tabs until the screen's asynchronous load has filled its views, and reads row texts
 * through row. Taps go through tap, which returns the Intent the screen started, so the next level
 * can be built from that Intent. The static helpers and the TREE and CATE prefixes are shared with
 * NewsRulesTest.
 */
package com.cylalix.wicity.common.message;

import static com.cylalix.wicity.Await.await;
import static com.cylalix.wicity.Await.awaitTransfersEnded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cylalix.stub.Backend;
import com.cylalix.wicity.R;
import com.cylalix.wicity.app.zhengfuxinxi.ZWXXBarActivity;
import com.cylalix.wicity.common.WicityUtils;
import com.cylalix.wicity.common.views.ImageDialog;
import com.cylalix.wicity.common.views.TabPageIndicator;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** J27-J33: the news screens against the news stand-in (stubs/data/news/news.json). */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

	/**
	 * Tests append the fatherid value ("1", "2", "9") to choose which category tree the Backend
	 * answers with.
	 */
	static final String TREE = "http://203.0.113.2/flyCityClientTest/services/getNewsTreeList/310000?fatherid=";
	/**
	 * The segments after this prefix carry the category id, "client", the page number, the page
	 * size 20 and a keyword or "null". The request checks in NewsRulesTest show this layout, for
	 * example "5101/client/2/20/null" for the second page.
	 */
	static final String CATE = "http://203.0.113.1:19092/sh_restJson/services/jsonsupport/searchCateNews/";

	@Before
	public void setUp() {
		// Runs before every test, so every screen's request has something to answer it.
		Backend.start();
	}


	/**
	 * Extras come in key, value pairs. An odd count throws ArrayIndexOutOfBoundsException at
	 * extras[k + 1].
	 */
	static <T extends Activity> T start(Class<T> c, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		// setup() takes the activity through create, start and resume, so its load has already
		// begun when it is returned.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The list once it shows rows; the row texts are read from the adapter's views. */
	static ListView list(Activity a, int rows) throws Exception {
		return list(a, rows, null);
	}

	/** The list once it shows that many rows (the first titled so, when given). */
	static ListView list(final Activity a, final int rows, final String first) throws Exception {
		final ListView list = (ListView) a.findViewById(R.id.news_list);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Footer views are subtracted so a load-more footer is not counted as a row: 20
				// news plus one footer gives 21 - 1 = 20. When first is given, row 0 must also
				// carry that title. This lets a caller tell that a reload finished when the row
				// count does not change.
				return list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == rows
						&& (first == null || first.equals(row(list, 0, R.id.title_tv)));
			}
		});
		return list;
	}

	static String row(ListView list, int i, int id) {
		// Each call builds a fresh row with a null convertView, so it reads what the adapter
		// renders for that position, not a recycled view.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	static Intent tap(Activity a, ListView list, int i) {
		// Position and id are both passed as i. getNextStartedActivity removes the Intent from the
		// queue and returns null if the click started nothing.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		return shadowOf(a).getNextStartedActivity();
	}

	/** The tab specs once the host has made them (Robolectric's TabHost keeps specs, not views). */
	static ShadowTabHost tabs(TabActivity host, final int count) throws Exception {
		final ShadowTabHost tabs = shadowOf((TabHost) host.findViewById(android.R.id.tabhost));
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The helper expects the tags "tid0" to "tid" + (count - 1) when there are several
				// tabs, and a lone "tid" for one tab. For count 3 it waits for "tid2", which means
				// every tab exists.
				return tabs.getSpecByTag(count == 1 ? "tid" : "tid" + (count - 1)) != null;
			}
		});
		return tabs;
	}

	@Test
	public void j27TabbedTreeMakesOneTabPerCategoryAndTheSonScreensWalkDownToANews() throws Exception {
		// Holds the first tab's content Intent from the last host in the loop, for the
		// sub-category part that follows.
		Intent local = null;
		// Both tabbed hosts must build the same three tabs from the same tree.
		for (Class<? extends TabActivity> host : new Class[] { MesTabActivity.class, MesTabShipActivity.class }) {
			TabActivity tabs = start(host, "visiturl", TREE + "1", "businessname", "新闻资讯");
			TabHost.TabSpec tab = tabs(tabs, 3).getSpecByTag("tid1");
			assertEquals("新闻资讯", ((TextView) tabs.findViewById(R.id.title)).getText().toString());
			assertEquals(View.VISIBLE, tabs.findViewById(android.R.id.tabs).getVisibility());
			assertEquals("财经资讯", ((TextView) shadowOf(tab).getIndicatorAsView().findViewById(R.id.msg_tab_name)).getText());
			assertEquals("0", shadowOf(tab).getContentAsIntent().getStringExtra("child"));
			assertEquals("5200", shadowOf(tab).getContentAsIntent().getStringExtra("categoryid"));
			local = shadowOf(tabs(tabs, 3).getSpecByTag("tid0")).getContentAsIntent();
		}
		// the tab of 本地新闻 (HASSON) hosts its sub-category level
		assertEquals("11", local.getStringExtra("categoryid"));
		// Tab contents are kept as Intents, not launched, so the sub-category screen is built
		// straight from that Intent.
		MesTabShipSonActivity son = Robolectric.buildActivity(MesTabShipSonActivity.class, local).setup().get();
		ListView list = list(son, 2);
		assertEquals("社会民生", row(list, 1, R.id.title_tv));
		Intent next = tap(son, list, 0);
		assertEquals(MesTabShipSonActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("5101", next.getStringExtra("categoryid"));
		// The level below is a leaf that lists 20 news, and its time column has the "时间: " prefix.
		son = Robolectric.buildActivity(MesTabShipSonActivity.class, next).setup().get();
		list = list(son, 20);
		assertEquals("时政要闻", ((TextView) son.findViewById(R.id.title)).getText().toString());
		assertEquals("时间: 2012-05-22 09:10:00", row(list, 0, R.id.time_tv));
		assertEquals("510101", tap(son, list, 0).getStringExtra("categoryid"));
	}

	@Test
	public void j28UntabbedTreeAndNewsListOpenTheirDeeperLevels() throws Exception {
		// Without tabs, the tree is shown as a plain list of its three categories.
		MesListActivity tree = start(MesListActivity.class, "visiturl", TREE + "1", "businessname", "新闻");
		ListView list = list(tree, 3);
		assertEquals("本地新闻", row(list, 0, R.id.title_tv));
		Intent next = tap(tree, list, 0);
		assertEquals(MesListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("11", next.getStringExtra("categoryid"));

		// Tree "2" gives two rows. Tapping row 1 passes that category down to another
		// MesNewsListActivity.
		MesNewsListActivity news = start(MesNewsListActivity.class, "visiturl", TREE + "2");
		list = list(news, 2);
		next = tap(news, list, 1);
		assertEquals("5402", next.getStringExtra("categoryid"));
		news = Robolectric.buildActivity(MesNewsListActivity.class, next).setup().get();
		list = list(news, 1);
		assertEquals("请绕行解放路", row(list, 0, R.id.time_tv));
		// At the deepest level a tap opens the details screen rather than another list.
		assertEquals(MesDetailsActivity.class.getName(), tap(news, list, 0).getComponent().getClassName());
	}

	@Test
	public void j29FlatNoticeListsShowTitleAndTimeAndOpenTheNews() throws Exception {
		// A flat list built from a category news URL, with no tree above it.
		MesActivity notices = start(MesActivity.class, "visiturl", CATE + "5401/client/****/20/null", "businessname", "停水停电");
		ListView list = list(notices, 2);
		assertEquals("东城区部分路段明日停水", row(list, 0, R.id.title_tv));
		assertEquals("540102", tap(notices, list, 1).getStringExtra("categoryid"));
		MesShipActivity ship = start(MesShipActivity.class, "visiturl", CATE + "5402/client/****/20/null");
		list = list(ship, 1);
		assertEquals("时间: 2012-05-21 08:00:00", row(list, 0, R.id.time_tv));
		assertEquals("540201", tap(ship, list, 0).getStringExtra("categoryid"));
	}

	@Test
	public void j30CommonListAndTabbedCategoriesShareOneList() throws Exception {
		// The single-list screen hides its navi_bar.
		MesNewsActivity common = start(MesNewsActivity.class, "visiturl", CATE + "5102/client/1/20/null");
		ListView list = list(common, 1);
		assertEquals(View.GONE, common.findViewById(R.id.navi_bar).getVisibility());
		assertEquals("510201", tap(common, list, 0).getStringExtra("categoryid"));

		MesTabBarActivity bar = start(MesTabBarActivity.class, "visiturl", TREE + "1", "businessname", "新闻");
		list = list(bar, 20);
		assertEquals("市政府召开第十次常务会议", row(list, 0, R.id.title_tv));
		// The first child of navi_bar holds one tab view per category, three for tree "1".
		ViewGroup tabs = (ViewGroup) ((ViewGroup) bar.findViewById(R.id.navi_bar)).getChildAt(0);
		assertEquals(3, tabs.getChildCount());
		// Clicking the second tab reloads the shared list with that category, so the wait is for
		// its one row.
		tabs.getChildAt(1).performClick();
		list = list(bar, 1);
		assertTrue(tabs.getChildAt(1).isSelected());
		assertEquals("一季度全市经济运行平稳", row(list, 0, R.id.title_tv));
		assertEquals("520001", tap(bar, list, 0).getStringExtra("categoryid"));
		// The loading dialog has been dismissed once the load is done.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void j31GovernmentInfoTabsLoadTheirCategories() throws Exception {
		// The screen shows its own title and loads its own categories even with an empty visiturl.
		ZWXXBarActivity zw = start(ZWXXBarActivity.class, "visiturl", "", "businessname", "x");
		assertEquals("政务信息", ((TextView) zw.findViewById(R.id.title)).getText().toString());
		ListView list = list(zw, 2);
		assertEquals("财政预算执行情况公开", row(list, 0, R.id.title_tv));
		TabPageIndicator bar = (TabPageIndicator) zw.findViewById(R.id.navi_bar);
		ViewGroup tabs = (ViewGroup) bar.getChildAt(0);
		tabs.getChildAt(1).performClick();
		// The second tab also has two rows, so its first title is the only sign that the reload
		// has finished.
		list = list(zw, 2, "历史沿革");
		tabs.getChildAt(2).performClick();
		list = list(zw, 1);
		// On the third tab the s_lay block is hidden.
		assertEquals(View.GONE, zw.findViewById(R.id.s_lay).getVisibility());
		assertEquals("2041", tap(zw, list, 0).getStringExtra("categoryid"));
	}

	@Test
	public void j32DetailsPageFeedsThePageAndTheBigImageIsSaved() throws Exception {
		MesDetailsActivity details = start(MesDetailsActivity.class, "categoryid", "510101");
		final WebView web = (WebView) details.findViewById(R.id.webView1);
		// The page comes from an asset and is filled through the "news" JavaScript interface, so
		// the test waits for that URL before reading the interface.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "file:///android_asset/shownews.html".equals(shadowOf(web).getLastLoadedUrl());
			}
		});
		Object news = shadowOf(web).getJavascriptInterface("news");
		assertEquals("市政府召开第十次常务会议", js(news, "getTitle"));
		assertEquals("来源：市政府办公厅", js(news, "getSource"));
		assertEquals("2012-05-22 09:10:00", js(news, "getTime"));
		String body = (String) js(news, "getBody");
		// The body must carry the absolute image source and end with a closing paragraph tag.
		assertTrue(body.contains("src=\"http://203.0.113.1:19092/images/news/b_meeting.png\"") && body.endsWith("</p>"));

		Method zoom = news.getClass().getMethod("showBigPic", int.class);
		// setAccessible lets the invoke go through even when the interface's class is not public.
		zoom.setAccessible(true);
		zoom.invoke(news, 0);
		// Idling the main looper runs work that showBigPic posted, so the dialog exists before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		final ImageDialog dialog = (ImageDialog) ShadowDialog.getLatestDialog();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return dialog.findViewById(R.id.imgLayout).getVisibility() == View.VISIBLE;
			}
		});
		// Saving needs mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dialog.findViewById(R.id.pic_download).performClick();
		assertEquals("成功保存至wicity/images", ShadowToast.getTextOfLatestToast());
		// Exactly one image file ends up in the directory.
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), "wicity/images").list().length);
		// After a save the dialog closes by itself within two seconds.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertFalse(dialog.isShowing());
	}

	static Object js(Object news, String name) throws Exception {
		// getMethod finds only public no-argument methods, so every getter is called with no
		// arguments.
		Method m = news.getClass().getMethod(name);
		m.setAccessible(true);
		return m.invoke(news);
	}

	@Test
	public void j33VideoOpensThePlayerOrOffersItsDownload() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A plain Activity is the context for the offer dialog.
		Activity map = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With the player package not installed, openVideo offers a download instead of playing.
		WicityUtils.openVideo(map, "http://203.0.113.1/v/1.mp4", "片头");
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// Accepting the offer sends a broadcast whose download_url points at the player package
		// file. The last broadcast sent is that one.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent queued = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("http://203.0.113.1:8090/photourl/nativecq/wicityplayer_2.3.apk", queued.getStringExtra("download_url"));
		// Lets the queued transfer finish before the second case begins.
		awaitTransfersEnded();

		PackageInfo player = new PackageInfo();
		player.packageName = "com.cylalix.videoplayer";
		// Once the player package is installed, openVideo starts its launcher with the video URL
		// as data and the title in VIDEOTITLE.
		shadowOf(app.getPackageManager()).installPackage(player);
		WicityUtils.openVideo(app, "http://203.0.113.1/v/1.mp4", "片头");
		Intent play = shadowOf(app).getNextStartedActivity();
		assertNotNull(play);
		assertEquals("com.cylalix.videoplayer.PlayerLauncherActivity", play.getComponent().getClassName());
		assertEquals("http://203.0.113.1/v/1.mp4", play.getDataString());
		assertEquals("片头", play.getStringExtra("VIDEOTITLE"));
	}
}
