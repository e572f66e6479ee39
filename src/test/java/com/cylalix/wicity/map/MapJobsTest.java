/*
 * Covers the map jobs end to end under Robolectric: keyword search, driving and transit routes,
 * traffic and camera overlays, the nearby map and list, the nearby home grid with its keyword
 * catalogue, and the outlet screens. Most tests open an entry activity, take the intent it starts
 * with next, and build MapMainActivity from that intent through map. Results arrive
 * asynchronously, so the tests poll with await. They then inspect the MapView's overlays and its
 * popup child views through overlay and popupName. WicityApplication's static current position is
 * shared state that the setup resets and some tests set.
 */
package com.cylalix.wicity.map;

import static com.cylalix.wicity.Await.await;
import static com.cylalix.wicity.Touch.tapWord;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalix.stub.Backend;
import com.cylalix.wicity.R;
import com.cylalix.wicity.WicityApplication;
import com.cylalix.wicity.app.dituchaxun.PointLocationSearchActivity;
import com.cylalix.wicity.app.gonggongwangdian.GonggwdActivity;
import com.cylalix.wicity.app.gonggongwangdian.HomeSearchActivity;
import com.cylalix.wicity.app.locationmap.HospitalActivity;
import com.cylalix.wicity.app.locationmap.SchoolplaceActivity;
import com.cylalix.wicity.app.luxianchaxun.TrafficInitActivity;
import com.cylalix.wicity.app.shishilukuang.RoadMessageActivity;
import com.cylalix.wicity.home.bean.PoiSearchItem;
import com.cylalix.wicity.home.nearby.HomeKeyWordActivity;
import com.cylalix.wicity.home.nearby.HomeNearByActivity;
import com.cylalix.wicity.map.popup.CameraOverlay;
import com.cylalix.wicity.map.popup.MyLocationOverlayProxy;
import com.mapabc.mapapi.core.GeoPoint;
import com.mapabc.mapapi.core.PoiItem;
import com.mapabc.mapapi.map.MapView;
import com.mapabc.mapapi.map.Overlay;
import com.mapabc.mapapi.map.RouteOverlay;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J34-J40: map search, routes, traffic and cameras, nearby map, nearby list, nearby home, outlets. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

	@Before
	public void setUp() {
		Backend.start();
		// The static position is zeroed so a position set by one test cannot leak into the next;
		// the nearby screen treats 0,0 as having no position.
		WicityApplication.currentLatitude = 0;
		WicityApplication.currentLongitude = 0;
	}


	static Intent next(Activity a) {
		// Idling first lets any activity start posted to a handler happen before the queue is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	static MapMainActivity map(Intent i) {
		return Robolectric.buildActivity(MapMainActivity.class, i).setup().get();
	}

	static MapView mapView(Activity a) {
		return (MapView) a.findViewById(R.id.mapabcView);
	}

	/**
	 * Returns the first overlay of the given type in drawing order, or null if none is attached.
	 */
	static <T> T overlay(MapView v, Class<T> type) {
		for (Overlay o : v.getOverlays()) {
			if (type.isInstance(o)) {
				return type.cast(o);
			}
		}
		return null;
	}

	static String popupName(Activity a) {
		TextView name = (TextView) mapView(a).findViewById(R.id.name);
		// The popup's name view exists only while a popup is shown, so null means no popup.
		return name == null ? null : name.getText().toString();
	}

	static void text(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static PoiSearchItem poi(Intent i) {
		return (PoiSearchItem) i.getSerializableExtra("poi");
	}

	@Test
	public void j34KeywordSearchShowsNearestResultsAndSteps() throws Exception {
		// PointLocationSearchActivity starts the map at once; its intent is captured and the map
		// is built from it.
		Intent i = next(Robolectric.buildActivity(PointLocationSearchActivity.class).setup().get());
		final MapMainActivity m = map(i);
		text(m, R.id.EditText_poi_search, "医院");
		tapWord(m.findViewById(R.id.ImageButton_poi_search));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return popupName(m) != null;
			}
		});
		assertEquals("上海市第一人民医院", popupName(m));
		assertEquals(View.VISIBLE, m.findViewById(R.id.navi_layout).getVisibility());
		// The grandparent of the name view is the popup container, and a positive height shows it
		// was actually given a size.
		assertTrue(((View) mapView(m).findViewById(R.id.name).getParent().getParent()).getLayoutParams().height > 0);
		m.findViewById(R.id.btn_next).performClick();
		// btn_next steps from the nearest result to the next one.
		assertEquals("瑞金医院", popupName(m));
	}

	/**
	 * Types both ends, picks the mode tab and taps search, returning before any result arrives so
	 * callers wait for their own result.
	 */
	private static MapMainActivity route(int tab) throws Exception {
		final MapMainActivity m = map(next(Robolectric.buildActivity(TrafficInitActivity.class).setup().get()));
		assertEquals(View.VISIBLE, m.findViewById(R.id.NavSearchlayout).getVisibility());
		text(m, R.id.autotextview_roadsearch_start, "上海博物馆");
		text(m, R.id.autotextview_roadsearch_goals, "东方明珠");
		m.findViewById(tab).performClick();
		tapWord(m.findViewById(R.id.imagebtn_roadsearch_search));
		return m;
	}

	@Test
	public void j35DrivingRouteIsDrawnBetweenTheFoundPlaces() throws Exception {
		final MapMainActivity m = route(R.id.imagebtn_roadsearch_tab_driving);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return overlay(mapView(m), RouteOverlay.class) != null;
			}
		});
		RouteOverlay r = overlay(mapView(m), RouteOverlay.class);
		// GeoPoint takes microdegrees, so 31228500 is latitude 31.2285.
		assertEquals(new GeoPoint(31228500, 121475500), r.getStartPos());
		assertEquals(new GeoPoint(31239700, 121499800), r.getEndPos());
		MapView v = mapView(m);
		Point p = v.getProjection().toPixels(r.getStartPos(), null);
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int k = 0; k < 3; k++) {
			// Integer math gives x offsets of 0, 20 and 40 for DOWN, MOVE and UP, a 40 pixel drag
			// starting on the route's start point.
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[k], p.x + 40 * k / 2, p.y, 0));
		}
		// The overlay is looked up again because the drag may replace it.
		r = overlay(v, RouteOverlay.class);
		// The start must now sit at the point 40 pixels to the right, converted back through the
		// same projection.
		assertEquals(v.getProjection().fromPixels(p.x + 40, p.y), r.getStartPos());
	}

	@Test
	public void j35TransitPlansDetailAndPlanOnMap() throws Exception {
		final MapMainActivity m = route(R.id.imagebtn_roadsearch_tab_transit);
		// A one-slot array lets the anonymous Callable hand the captured intent back to the test.
		final Intent[] plans = new Intent[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				return (plans[0] = shadowOf(m).getNextStartedActivity()) != null;
			}
		});
		// The transit search passes the start as "lat,lon" in the same microdegree values as the
		// driving route.
		assertEquals("31228500,121475500", plans[0].getStringExtra("start"));
		final NavSearchActivity nav = Robolectric.buildActivity(NavSearchActivity.class, plans[0]).setup().get();
		final ListView list = (ListView) nav.findViewById(R.id.ListView01);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		// getView builds row 0 directly, so the test does not depend on the ListView having laid
		// out children.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("方案1 : ", ((TextView) row.findViewById(R.id.ItemTag)).getText().toString());
		list.performItemClick(row, 0, 0);
		// next idles and captures the intent the plan click started, and the detail screen is
		// built from it.
		NavSearchResultActivity detail = Robolectric.buildActivity(NavSearchResultActivity.class, next(nav)).setup().get();
		assertEquals("上海博物馆<--->东方明珠", ((TextView) detail.findViewById(R.id.TextView01)).getText().toString());
		ListView steps = (ListView) detail.findViewById(R.id.ListView01);
		assertTrue(steps.getAdapter().getCount() >= 4);
		detail.findViewById(R.id.ImageButtonOpenmap).performClick();
		MapMainActivity onMap = map(next(detail));
		assertTrue(overlay(mapView(onMap), RouteOverlay.class) != null);
	}

	@Test
	public void j36TrafficToggleAndCameras() throws Exception {
		final MapMainActivity m = map(next(Robolectric.buildActivity(RoadMessageActivity.class).setup().get()));
		// The road screen opens the map with traffic shown, and the button turns it off.
		assertTrue(mapView(m).isTraffic());
		m.findViewById(R.id.ImageButtonTraffic).performClick();
		assertFalse(mapView(m).isTraffic());
		m.findViewById(R.id.ImageButtonCamera).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return overlay(mapView(m), CameraOverlay.class) != null;
			}
		});
		int cameras = 0;
		for (Overlay o : mapView(m).getOverlays()) {
			// Cameras are summed over every CameraOverlay, since they may be split across several
			// overlays.
			cameras += o instanceof CameraOverlay ? ((CameraOverlay) o).size() : 0;
		}
		assertEquals(5, cameras);
		CameraOverlay first = overlay(mapView(m), CameraOverlay.class);
		first.onTap(first.getItem(0).getPoint(), mapView(m));
		Button name = null;
		for (int k = 0; k < mapView(m).getChildCount(); k++) {
			// The last Button child of the map view is taken as the popup that the tap added.
			name = mapView(m).getChildAt(k) instanceof Button ? (Button) mapView(m).getChildAt(k) : name;
		}
		assertEquals(first.getItem(0).getTitle(), name.getText().toString());
		assertTrue(name.getLayoutParams().height > 0);
		name.performClick();
		// Clicking the popup asks for confirmation before any video plays.
		assertEquals("是否播放路况视频?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		m.findViewById(R.id.ImageButtonCamera).performClick();
		// A second press of the camera button removes the camera overlays, leaving none at all.
		assertTrue(mapView(m).getOverlays().isEmpty());
	}

	@Test
	public void j37NearbyOnMapMyLocationAndZoom() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The location service and network provider are enabled so the map's location request
		// registers and receives the simulated fix.
		shadowOf(lm).setLocationEnabled(true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// Type "1" waits for a fix at zoom 10; the fix then recentres to 31.25, 121.45, which is
		// 31250000, 121450000 in microdegrees, and zooms to 16.
		MapMainActivity waiting = map(new Intent().putExtra("type", "1"));
		assertEquals(10, mapView(waiting).getZoomLevel());
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.25);
		fix.setLongitude(121.45);
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(new GeoPoint(31250000, 121450000), mapView(waiting).getMapCenter());
		assertEquals(16, mapView(waiting).getZoomLevel());
		List<PoiItem> items = new ArrayList<PoiItem>();
		for (int k = 0; k < 3; k++) {
			items.add(new PoiItem("GeoPoint", new GeoPoint(31230000 + k * 1000, 121470000), "点" + k, "路" + k));
		}
		((WicityApplication) RuntimeEnvironment.getApplication()).setPoiItems(items);
		Intent i = new Intent().putExtra("type", "4").putExtra("position", 1);
		MapMainActivity m = map(i);
		assertEquals("点1", popupName(m));
		m.findViewById(R.id.btn_next).performClick();
		assertEquals("点2", popupName(m));
		// The location button centres on the static current position, not on a fix, so setting it
		// here decides the expected centre.
		WicityApplication.currentLatitude = 31.2;
		WicityApplication.currentLongitude = 121.4;
		m.findViewById(R.id.location).performClick();
		assertEquals(new GeoPoint(31200000, 121400000), mapView(m).getMapCenter());
		assertTrue(overlay(mapView(m), MyLocationOverlayProxy.class) != null);
		int zoom = mapView(m).getZoomLevel();
		m.findViewById(R.id.zoom_in).performClick();
		assertEquals(zoom + 1, mapView(m).getZoomLevel());
		m.findViewById(R.id.zoom_out).performClick();
		assertEquals(zoom, mapView(m).getZoomLevel());
	}

	static HomeNearByActivity nearby(String keyword, double lat, double lon) {
		// The keyword and coordinates go in through the "poi" extra; the type definition is left
		// empty.
		PoiSearchItem p = new PoiSearchItem();
		p.setKeyword(keyword);
		p.setPoiTypeDef("");
		p.setLat(lat);
		p.setLon(lon);
		return Robolectric.buildActivity(HomeNearByActivity.class, new Intent().putExtra("poi", p)).setup().get();
	}

	static ListView awaitRows(Activity a, final int rows) throws Exception {
		final ListView list = (ListView) a.findViewById(R.id.nearby_list);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Header and footer views are subtracted so only data rows are counted, whether or
				// not the adapter is wrapped.
				return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount()
						- list.getFooterViewsCount() >= rows;
			}
		});
		return list;
	}

	@Test
	public void j38NearbyListWebSearchThenSdkSearchWithoutPosition() throws Exception {
		HomeNearByActivity a = nearby("医院", 31.2304, 121.4737);
		ListView list = awaitRows(a, 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("瑞金医院", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.type)).getText().toString().startsWith("电话:"));
		// A search with a position goes to the backend's poiSearch.action, as the request log
		// shows.
		assertTrue(Backend.requests().contains("GET 203.0.113.10/NewflyingCity2/lbs/poiSearch.action"));
		// With 0,0 the screen shows the waiting toast, hides the distance view and still fills six
		// rows from the map library's search.
		HomeNearByActivity b = nearby("医院", 0, 0);
		assertEquals("坐标为0 0,等待正确的位置...", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, b.findViewById(R.id.nearby_disance).getVisibility());
		list = awaitRows(b, 6);
		// A total count of 6 shows this list has no header or footer.
		assertEquals(6, list.getAdapter().getCount());
		b.findViewById(R.id.btn_next).performClick();
	}

	@Test
	public void j39NearbyHomeGridAndKeywordCatalogue() throws Exception {
		HomeSearchActivity home = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.gridView1);
		int tiles = grid.getAdapter().getCount();
		assertTrue(tiles > 1);
		// The last tile opens the keyword catalogue and the first opens the nearby list.
		grid.performItemClick(null, tiles - 1, 0);
		Intent more = next(home);
		assertEquals(HomeKeyWordActivity.class.getName(), more.getComponent().getClassName());
		grid.performItemClick(null, 0, 0);
		assertEquals(HomeNearByActivity.class.getName(), next(home).getComponent().getClassName());

		HomeKeyWordActivity cat = Robolectric.buildActivity(HomeKeyWordActivity.class, more).setup().get();
		ExpandableListView groups = (ExpandableListView) cat.findViewById(R.id.keyword);
		assertEquals(13, groups.getExpandableListAdapter().getGroupCount());
		int unchecked = -1;
		// Finds the first unchecked keyword in group 0 to use as the one being added.
		for (int c = 0; unchecked < 0; c++) {
			PoiSearchItem k = (PoiSearchItem) groups.getExpandableListAdapter().getChild(0, c);
			if (k.getCheck() == 0) {
				unchecked = c;
			}
		}
		View child = groups.getExpandableListAdapter().getChildView(0, unchecked, false, null, groups);
		// The child's packed position is turned into a flat list position so the click lands on
		// that child row.
		groups.performItemClick(child, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, unchecked)), 0);
		// A freshly built home screen shows one more tile, so checking the keyword is kept beyond
		// the catalogue screen.
		home = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
		assertEquals(tiles + 1, ((GridView) home.findViewById(R.id.gridView1)).getAdapter().getCount());
		groups.performItemClick(child, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, unchecked)), 0);
	}

	@Test
	public void j40OutletsFixedKeywordAndChoiceScreens() throws Exception {
		WicityApplication.currentLatitude = 31.23;
		WicityApplication.currentLongitude = 121.47;
		GonggwdActivity g = Robolectric.buildActivity(GonggwdActivity.class).setup().get();
		GridView grid = (GridView) g.findViewById(R.id.gridView1);
		assertEquals(12, grid.getAdapter().getCount());
		// Tile 7 starts a nearby search with the keyword 住宅区.
		grid.performItemClick(null, 7, 0);
		assertEquals("住宅区", poi(next(g)).getKeyword());
		View tile = grid.getChildAt(0);
		float x = tile.getLeft() + tile.getWidth() / 2f, y = tile.getTop() + tile.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
		// DOWN at the tile's centre, an idle of twice the long-press timeout and then UP make a
		// long press, which opens a dialog instead of starting a search.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		assertEquals(null, next(g));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Picking dialog item 0 starts a search with 医院.
		assertEquals("医院", poi(next(g)).getKeyword());

		Activity h = Robolectric.buildActivity(HospitalActivity.class).setup().get();
		// HospitalActivity starts its search at once with the current position and finishes
		// itself.
		PoiSearchItem p = poi(next(h));
		assertEquals("医院", p.getKeyword());
		assertEquals(31.23, p.getLat(), 0);
		assertTrue(h.isFinishing());

		SchoolplaceActivity s = Robolectric.buildActivity(SchoolplaceActivity.class).setup().get();
		s.findViewById(R.id.zhaodaishoudian).performClick();
		// Searching before a type is chosen only shows a toast.
		assertEquals("请选择类型", ShadowToast.getTextOfLatestToast());
		s.findViewById(R.id.piaozhong).performClick();
		// Item 4 of the type dialog selects 大学, which the search then carries.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		s.findViewById(R.id.zhaodaishoudian).performClick();
		assertEquals("大学", poi(next(s)).getKeyword());
	}
}
