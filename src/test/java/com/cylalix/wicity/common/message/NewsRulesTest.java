/*
 * Checks the rules beneath the news screens, reusing the helpers and URL prefixes from
 * NewsJobsTest. The tests cover paging up to the last page, routing taps by child and HASSON, how
 * a search keyword reaches the URL, and the messages for empty, non-JSON and failed replies.
 * Backend.requests() shows the exact request lines sent, and toasts show what the user was told.
 */
package com.cylalix.wicity.common.message;

import static com.cylalix.wicity.Await.await;
import static com.cylalix.wicity.common.message.NewsJobsTest.CATE;
import static com.cylalix.wicity.common.message.NewsJobsTest.TREE;
import static com.cylalix.wicity.common.message.NewsJobsTest.list;
import static com.cylalix.wicity.common.message.NewsJobsTest.row;
import static com.cylalix.wicity.common.message.NewsJobsTest.start;
import static com.cylalix.wicity.common.message.NewsJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.cylalix.stub.Backend;
import com.cylalix.wicity.R;
import com.cylalix.wicity.app.zhengfuxinxi.ZWXXBarActivity;
import com.cylalix.wicity.common.views.ImageDialog;
import com.cylalix.wicity.core.views.AbstractAutoLoadAdapter;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Rules under the news screens: paging, routing by child/HASSON, search keyword, empty results. */
@RunWith(RobolectricTestRunner.class)
public class NewsRulesTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	@Test
	public void loadMoreAsksForTheNextPageAndStopsAtTheLast() throws Exception {
		MesActivity notices = start(MesActivity.class, "visiturl", CATE + "5101/client/****/20/null");
		// Twenty rows is one full first page.
		ListView list = list(notices, 20);
		// The list wraps the loading adapter in a HeaderViewListAdapter because of its footer, so
		// the wrapped adapter is taken out.
		AbstractAutoLoadAdapter<?> adapter = (AbstractAutoLoadAdapter<?>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertTrue(adapter.hasMoreData());
		// Triggers load-more directly instead of scrolling the list.
		adapter.startLoadMore(0, 21, 21);
		list(notices, 22);
		assertTrue(Backend.requests().contains("GET 203.0.113.1/sh_restJson/services/jsonsupport/searchCateNews/5101/client/2/20/null"));
		assertEquals("五一假期全市接待游客百万人次", row(list, 21, R.id.title_tv));
		// The second page, asked for as page 2 with size 20, adds two rows (20 + 2 = 22). After
		// it, hasMoreData reports false.
		assertFalse(adapter.hasMoreData());
	}

	@Test
	public void itemsRouteByChildAndHasSon() throws Exception {
		// Row 0 has sub-categories, so its Intent carries child "10000" on. Row 1 is a leaf, so it
		// gets child "0" and its own name as businessname.
		MesListActivity root = start(MesListActivity.class, "child", "10000", "categoryid", "1");
		ListView list = list(root, 3);
		Intent sub = tap(root, list, 0);
		assertEquals("10000", sub.getStringExtra("child"));
		assertEquals("11", sub.getStringExtra("categoryid"));
		Intent leaf = tap(root, list, 1);
		assertEquals("0", leaf.getStringExtra("child"));
		assertEquals("5200", leaf.getStringExtra("categoryid"));
		assertEquals("财经资讯", leaf.getStringExtra("businessname"));
		// "@@" joins category ids; the leaf level lists their news and opens the details
		MesListActivity news = start(MesListActivity.class, "child", "0", "categoryid", "5101@@5102");
		list = list(news, 20);
		// The joined ids are sent comma-separated, for page 1 with size 20.
		assertTrue(Backend.requests().contains("GET 203.0.113.1/sh_restJson/services/jsonsupport/searchCateNews/5101,5102/client/1/20/null"));
		Intent open = tap(news, list, 1);
		assertEquals(MesDetailsActivity.class.getName(), open.getComponent().getClassName());
		// The details screen gets child "-1".
		assertEquals("-1", open.getStringExtra("child"));
		assertEquals("510102", open.getStringExtra("categoryid"));
	}

	@Test
	public void searchSendsTheKeywordUrlEncodedOrNullWhenEmpty() throws Exception {
		ZWXXBarActivity zw = start(ZWXXBarActivity.class);
		list(zw, 2);
		((EditText) zw.findViewById(R.id.s_name)).setText(" 地铁 建设 ");
		zw.findViewById(R.id.zhfu_ok).performClick();
		list(zw, 1, "财政预算执行情况公开");
		assertTrue(Backend.requests().contains("GET 203.0.113.1/sh_restJson/services/jsonsupport/searchCateNews/55621/client/1/20/地铁+建设"));
		((EditText) zw.findViewById(R.id.s_name)).setText("  ");
		// A keyword of only spaces sends "null", and the list goes back to its two unfiltered
		// rows.
		zw.findViewById(R.id.zhfu_ok).performClick();
		list(zw, 2);
	}

	@Test
	public void emptyOrMissingResultsSayNoDataAndCloseTheDialog() throws Exception {
		// Category 5300 has no news. The list is still made visible, and a toast says so.
		final MesListActivity empty = start(MesListActivity.class, "child", "0", "categoryid", "5300");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return empty.findViewById(R.id.news_list).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
		// Cleared so the next assert sees only the toast from the next screen.
		ShadowToast.reset();
		// With no visiturl at all, the screen shows the same message.
		start(MesActivity.class, "businessname", "公告");
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
		// a header list whose status is not "0", and a list that fails to load
		start(MesTabBarActivity.class, "visiturl", TREE + "9");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "无数据".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// An unknown service path gets a 404. The dialog closes and the toast shows the status
		// line.
		start(MesNewsActivity.class, "visiturl", CATE.replace("searchCateNews", "nothing") + "1/client/1/20/null");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertEquals("HTTP 404 Not Found", ShadowToast.getTextOfLatestToast());
		// a reply that is no JSON at all
		start(MesNewsListActivity.class, "visiturl", "http://203.0.113.1:19092/images/news/n_city.png");
		awaitToast("暂无数据");
		start(MesTabBarActivity.class, "visiturl", "http://203.0.113.1:19092/images/news/n_city.png");
		awaitToast("无数据");
		// no category list: one default tab for the root tree, tab bar hidden
		MesTabActivity tabs = start(MesTabActivity.class);
		Intent root = shadowOf(NewsJobsTest.tabs(tabs, 1).getSpecByTag("tid")).getContentAsIntent();
		assertEquals(View.GONE, tabs.findViewById(android.R.id.tabs).getVisibility());
		assertEquals("10000", root.getStringExtra("child"));
		// The default tab's Intent loads the root tree of three categories.
		list(Robolectric.buildActivity(MesTabSonActivity.class, root).setup().get(), 3);
	}

	@Test
	public void loadsThatFailWithoutNetworkCloseTheDialogAndSayWhy() throws Exception {
		MesTabBarActivity bar = start(MesTabBarActivity.class, "visiturl", TREE + "1");
		list(bar, 20);
		// The old value is kept so the finally block can restore it.
		String port = System.getProperty("http.proxyPort");
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		// A port that was bound and then closed at once has no listener. Requests sent through a
		// proxy on that port are refused.
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			// another category's news, the category list, the government info, a news and its big image
			((ViewGroup) ((ViewGroup) bar.findViewById(R.id.navi_bar)).getChildAt(0)).getChildAt(1).performClick();
			awaitToast("Connection refused");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			start(MesTabBarActivity.class, "visiturl", TREE + "1");
			awaitToast("Connection refused");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			start(ZWXXBarActivity.class);
			awaitToast("Connection refused");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			MesDetailsActivity details = start(MesDetailsActivity.class, "categoryid", "510101");
			awaitToast("Connection refused");
			// After the failure, the second child of cms_web_html is hidden.
			assertEquals(View.GONE, ((ViewGroup) details.findViewById(R.id.cms_web_html)).getChildAt(1).getVisibility());
			ImageDialog big = new ImageDialog(details, "http://203.0.113.1:19092/images/news/b_meeting.png");
			big.show();
			awaitToast("下载失败！");
			// The image dialog closes itself within two seconds after a failed download.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertFalse(big.isShowing());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/** Waits for the toast, then clears the toasts for the next one. */
	static void awaitToast(final String text) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Clearing the toast means a later wait cannot be met by this toast.
		ShadowToast.reset();
	}
}
