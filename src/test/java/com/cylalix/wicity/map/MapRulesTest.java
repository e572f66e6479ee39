package com.cylalix.wicity.map;

import static com.cylalix.wicity.Await.await;
import static com.cylalix.wicity.map.MapJobsTest.awaitRows;
import static com.cylalix.wicity.map.MapJobsTest.nearby;
import static com.cylalix.wicity.map.MapJobsTest.next;
import static com.cylalix.wicity.map.MapJobsTest.poi;
import static com.cylalix.wicity.map.MapJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cylalix.stub.Backend;
import com.cylalix.wicity.R;
import com.cylalix.wicity.WicityApplication;
import com.cylalix.wicity.app.gonggongwangdian.HomeSearchActivity;
import com.cylalix.wicity.app.luxianchaxun.TrafficInitActivity;
import com.cylalix.wicity.core.views.AutoLoadListView;
import com.cylalix.wicity.home.nearby.HomeNearByActivity;
import com.cylalix.wicity.map.popup.MyLocationOverlayProxy;
import com.mapabc.mapapi.core.PoiItem;
import com.mapabc.mapapi.map.Overlay;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Rules of the map jobs: range choice, paging window, keyword checks, unknown route place, route from here without a fix, my-location overlay, route mode per tab. */
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	@Test
	public void rangeChoiceSearchesAgainWithinThatRange() throws Exception {
		HomeNearByActivity a = nearby("医院", 31.2304, 121.4737);
		awaitRows(a, 4);
		((Spinner) a.findViewById(R.id.nearby_disance)).setSelection(0);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "很抱歉，暂时没有数据！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		((Spinner) a.findViewById(R.id.nearby_disance)).setSelection(5);
		awaitRows(a, 6);
	}

	@Test
	public void pagesLoadOnScrollAndTheMapGetsAWindowAroundTheRow() throws Exception {
		HomeNearByActivity a = nearby(null, 31.2304, 121.4737);
		AutoLoadListView list = (AutoLoadListView) awaitRows(a, 20);
		for (int page = 2; page <= 3; page++) {
			list.onScroll(list, 0, list.getCount(), list.getCount());
			list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			awaitRows(a, page * 20);
		}
		list.performItemClick(null, 35, 35);
		Intent i = next(a);
		assertEquals(10, i.getIntExtra("position", -1));
		List<PoiItem> sent = ((WicityApplication) RuntimeEnvironment.getApplication()).getPoiItems();
		assertEquals(20, sent.size());
		assertTrue(sent.get(0) == list.getItemAtPosition(25));
		list.performItemClick(null, 5, 5);
		assertEquals(5, next(a).getIntExtra("position", -1));
		assertEquals(40, ((WicityApplication) RuntimeEnvironment.getApplication()).getPoiItems().size());
	}

	@Test
	public void keywordsMustBeFilledAndPlain() throws Exception {
		HomeSearchActivity h = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
		String[][] cases = { { " ", "请输入关键字！" }, { "a%b", "包含特殊字符！" }, { "a.b", "包含特殊字符！" } };
		for (String[] c : cases) {
			text(h, R.id.EditText_poi_nearby_other, c[0]);
			h.findViewById(R.id.search_btn).performClick();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			assertEquals(null, next(h));
		}
		text(h, R.id.EditText_poi_nearby_other, "银行");
		h.findViewById(R.id.search_btn).performClick();
		assertEquals("银行", poi(next(h)).getKeyword());

		MapMainActivity m = MapJobsTest.map(new Intent().putExtra("type", "1"));
		m.findViewById(R.id.ImageButton_poi_search).performClick();
		assertEquals("请输入关键字！", ShadowToast.getTextOfLatestToast());
		text(m, R.id.EditText_poi_search, "医院#");
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals("有特殊字符"));
	}

	@Test
	public void unknownRoutePlaceIsNotFoundRatherThanANetworkError() throws Exception {
		routeFrom("无此地点");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "未找到你想要的数据！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(ShadowToast.showedToast("网络连接失败！"));
	}

	@Test
	public void transitRouteFromTheCurrentPlaceNeedsAFix() throws Exception {
		WicityApplication.currentLatitude = 0;
		WicityApplication.currentLongitude = 0;
		MapMainActivity m = routeFrom("当前位置");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "定位失败！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(null, shadowOf(m).getNextStartedActivity());
	}

	/** Searches a route from the given place to 东方明珠 on the route panel of the map. */
	private static MapMainActivity routeFrom(String start) throws Exception {
		MapMainActivity m = MapJobsTest.map(next(Robolectric.buildActivity(TrafficInitActivity.class).setup().get()));
		text(m, R.id.autotextview_roadsearch_start, start);
		text(m, R.id.autotextview_roadsearch_goals, "东方明珠");
		m.findViewById(R.id.imagebtn_roadsearch_search).performClick();
		return m;
	}

	private static int locationOverlays(MapMainActivity m) {
		int n = 0;
		for (Overlay o : MapJobsTest.mapView(m).getOverlays()) {
			n += o instanceof MyLocationOverlayProxy ? 1 : 0;
		}
		return n;
	}

	@Test
	public void myLocationIsOnTheMapOnceAndStopsWithTheScreen() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLocationEnabled(true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		WicityApplication.currentLatitude = 0;
		WicityApplication.currentLongitude = 0;
		ActivityController<MapMainActivity> c = Robolectric.buildActivity(MapMainActivity.class, new Intent().putExtra("type", "1")).setup();
		for (int k = 0; k < 2; k++) {
			Location fix = new Location(LocationManager.NETWORK_PROVIDER);
			fix.setLatitude(31.25);
			fix.setLongitude(121.45 + k / 100.0);
			shadowOf(lm).simulateLocation(fix);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, locationOverlays(c.get()));
		WicityApplication.currentLatitude = 31.2;
		WicityApplication.currentLongitude = 121.4;
		c.get().findViewById(R.id.location).performClick();
		c.get().findViewById(R.id.location).performClick();
		assertEquals(1, locationOverlays(c.get()));
		c.pause().stop().destroy();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	private static String plans(final ListView list, final String before) throws Exception {
		final StringBuilder sb = new StringBuilder();
		await(new Callable<Boolean>() {
			public Boolean call() {
				sb.setLength(0);
				for (int k = 0; list.getAdapter() != null && k < list.getAdapter().getCount(); k++) {
					sb.append(((TextView) list.getAdapter().getView(k, null, list).findViewById(R.id.ItemTitle)).getText()).append(';');
				}
				return sb.length() > 0 && !sb.toString().equals(before);
			}
		});
		return sb.toString();
	}

	@Test
	public void eachTransitTabPlansInItsMode() throws Exception {
		Intent i = new Intent().putExtra("start", "31228500,121475500").putExtra("end", "31239700,121499800");
		NavSearchActivity nav = Robolectric.buildActivity(NavSearchActivity.class, i).setup().get();
		ListView list = (ListView) nav.findViewById(R.id.ListView01);
		String shortest = plans(list, "");
		assertTrue(shortest, shortest.contains("地铁"));
		nav.findViewById(R.id.btn_nav_tab4).performClick();
		String noRail = plans(list, shortest);
		assertFalse(noRail, noRail.contains("地铁"));
		nav.findViewById(R.id.btn_nav_tab3).performClick();
		String lessWalk = plans(list, noRail);
		assertTrue(lessWalk, lessWalk.contains("地铁"));
	}
}
