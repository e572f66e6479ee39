/*
 * Exercises the share category list and its paged child list under Robolectric against the stub
 * backend. The tall h1200dp screen lets the list lay out enough rows for getChildAt to reach the
 * header, the entries and the 更多 button. Every SMS action is checked through smsBody. smsBody
 * takes the next started intent off the shadow application's queue, so each check sees only what
 * the latest click started.
 */
package com.cylalix.wicity.home.share;

import static com.cylalix.wicity.Await.await;
import static com.cylalix.wicity.Touch.tapWord;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalix.stub.Backend;
import com.cylalix.wicity.R;
import com.cylalix.wicity.core.views.AbstractAutoLoadAdapter;
import com.cylalix.wicity.core.views.AutoLoadListView;
import com.cylalix.wicity.home.share.bean.TypeShare;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J43 the share list with SMS share and its paged child list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ShareTest {

	private Application app;

	@Before
	public void setUp() {
		Backend.start();
		app = RuntimeEnvironment.getApplication();
	}


	/**
	 * After the adapter has enough items, the main looper is idled so rows for the new data are
	 * laid out before getChildAt reads them.
	 */
	private static void loaded(final ListView list, final int count) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() >= count;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String smsBody() {
		// getNextStartedActivity removes the intent from the queue, and it returns null when
		// nothing was started, which would fail the next line.
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		return sms.getStringExtra("sms_body");
	}

	/** Categories with their first entries and images; the header image, an entry and 更多 act; the header row does nothing. */
	@Test
	public void j43ShareListWithSmsShare() throws Exception {
		HomeShareTypeListActivity a = Robolectric.buildActivity(HomeShareTypeListActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.news_list1);
		// At least seven adapter items must be present: row 0 is the header, row 1 a category
		// title, row 2 its first entry and row 4 carries a 更多 button.
		loaded(list, 7);
		assertEquals("生活服务", ((TextView) list.getChildAt(1).findViewById(R.id.ent_title_tv2)).getText().toString());
		assertEquals("地铁指南 1", ((TextView) list.getChildAt(2).findViewById(R.id.ent_title_tv1)).getText().toString());
		assertEquals("2012-12-10", ((TextView) list.getChildAt(2).findViewById(R.id.ent_duration_tv2)).getText().toString());
		assertEquals("地铁指南线路、换乘与首末班车时刻。", ((TextView) list.getChildAt(2).findViewById(R.id.ent_date_tv1)).getText().toString());
		final ImageView image = (ImageView) list.getChildAt(2).findViewById(R.id.home_share_image);
		// Images load asynchronously, so the test waits until the drawable is set.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return image.getDrawable() != null;
			}
		});

		list.getChildAt(0).findViewById(R.id.share_recommend_image).performClick();
		assertTrue(smsBody().startsWith("我正在使用上海无线城市客户端"));
		// The expected body is the clicked item's own message, read back from the adapter at the
		// same position 2.
		list.performItemClick(list.getChildAt(2), 2, 0);
		assertEquals(((TypeShare) list.getAdapter().getItem(2)).getMessage(), smsBody());
		list.performItemClick(list.getChildAt(0), 0, 0);
		// A null here proves the header row click started nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
		list.getChildAt(4).findViewById(R.id.sharebutton).performClick();
		Intent child = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeShareTypeChildListActivity.class.getName(), child.getComponent().getClassName());
		// The category in row 4 opens the child list with its FatherId, "2".
		assertEquals("2", child.getStringExtra("FatherId"));
		tapWord(list.getChildAt(0).findViewById(R.id.go_home));
		assertTrue(a.isFinishing());
	}

	/** 20 entries a page as asked; the bottom loads page 2 (not 3); a failed page hands back no entries. */
	@Test
	public void childListPagesByTwenty() throws Exception {
		Intent i = new Intent(app, HomeShareTypeChildListActivity.class).putExtra("FatherId", "1");
		HomeShareTypeChildListActivity a = Robolectric.buildActivity(HomeShareTypeChildListActivity.class, i).setup().get();
		AutoLoadListView list = (AutoLoadListView) a.findViewById(R.id.news_list1);
		loaded(list, 20);
		// Selecting index 19 brings the last row of the first page into view, and the idle scroll
		// state then asks the auto-load list for the next page, giving at least 25 items.
		list.setSelection(19);
		shadowOf(Looper.getMainLooper()).idle();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		loaded(list, 25);
		// Index 20 is the first item of page 2, which is why its title ends in 21.
		assertEquals("地铁指南 21", ((TypeShare) list.getAdapter().getItem(20)).getTitle());
		list.performItemClick(null, 20, 0);
		assertEquals("推荐地铁指南：线路、换乘与首末班车时刻。", smsBody());
		// The list's adapter is a HeaderViewListAdapter because of the load-more footer, so the
		// paging adapter is unwrapped before calling it directly.
		AbstractAutoLoadAdapter<?> adapter = (AbstractAutoLoadAdapter<?>) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// An empty argument makes the load fail, and the adapter must then return an empty list
		// rather than null or stale entries.
		assertEquals(0, adapter.loadMoreItem("").size());
	}
}
