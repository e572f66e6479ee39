/*
 * Drives a map screen that shows the user's position, keyword search results, nearby places,
 * traffic cameras, WLAN hotspots or a route, chosen by the "type" extra of the starting intent in
 * loadEvent. Most buttons share one click listener, which calls the search, route, zoom, traffic
 * and camera helpers. Network work such as POI lookups and route calculation runs in AsyncTasks.
 * Their onPreExecute shows the shared progress dialog and their onPostExecute dismisses it. Route
 * search first resolves the start field, then the end field, each from the current location, a
 * point tapped on the map or a POI search. The results go into startGeoPoint and endGeoPoint
 * before displayRoute runs. Background failures are posted as codes to a Handler, so the toasts
 * appear on the UI thread.
 */
package com.cylalix.wicity.map;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mapabc.mapapi.core.GeoPoint;
import com.mapabc.mapapi.core.MapAbcException;
import com.mapabc.mapapi.core.OverlayItem;
import com.mapabc.mapapi.core.PoiItem;
import com.mapabc.mapapi.location.LocationManagerProxy;
import com.mapabc.mapapi.map.MapActivity;
import com.mapabc.mapapi.map.MapController;
import com.mapabc.mapapi.map.MapView;
import com.mapabc.mapapi.map.RouteMessageHandler;
import com.mapabc.mapapi.map.RouteOverlay;
import com.mapabc.mapapi.poisearch.PoiPagedResult;
import com.mapabc.mapapi.poisearch.PoiSearch;
import com.mapabc.mapapi.route.Route;
import com.cylalix.wicity.R;
import com.cylalix.wicity.WicityApplication;
import com.cylalix.wicity.common.WicityUtils;
import com.cylalix.wicity.core.BitmapFactory;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager;
import com.cylalix.wicity.core.manager.ConfigManager;
import com.cylalix.wicity.map.bean.CameraItem;
import com.cylalix.wicity.map.bean.CameraList;
import com.cylalix.wicity.map.bean.WifiDetail;
import com.cylalix.wicity.map.bean.WifiDetailsList;
import com.cylalix.wicity.map.manager.CameraManager;
import com.cylalix.wicity.map.nearby.NearbyOverlay;
import com.cylalix.wicity.map.nearby.NearbyPopupDialog;
import com.cylalix.wicity.map.popup.CameraOverlay;
import com.cylalix.wicity.map.popup.MyLocationOverlayProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements RouteMessageHandler to follow drags on the drawn route, and OnGestureListener to turn
 * a map tap into a start or end point while picking on the map.
 */
public class MapMainActivity extends MapActivity implements
		RouteMessageHandler, GestureDetector.OnGestureListener {

	private static final String TAG = MapMainActivity.class.getSimpleName();
	/**
	 * Set by the text watchers from StringUtil.StringFilter on each non-empty edit and checked
	 * before a search starts; emptying a field leaves the last value in place.
	 */
	boolean isStartSpecialChar = false;
	boolean isEndSpecialChar = false;
	boolean isPlaceSpecialChar = false;
	/**
	 * Message codes for handler: FIRST_LOCATION animates to the location overlay's fix, while
	 * NET_ERR and NOT_FIND each show a toast.
	 */
	public final static int FIRST_LOCATION = 1002;
	public final static int NET_ERR = 1003;
	public final static int NOT_FIND = 1004;
	/**
	 * Zero time and zero distance ask the providers for every update, with no throttling.
	 */
	private static final long mLocationUpdateMinTime = 0;
	private static final float mLocationUpdateMinDistance = 0;
	public MapView mMapView = null;
	public MapController mMapCtr;
	MapView mapView;
	LinearLayout mSearchLinearLayout = null;
	TextView mSearch = null;
	ImageButton mImageBtnWay = null;
	ImageButton mImageBtnLocation = null;

	/**
	 * Holds "startDip" or "endDip", set by the two option buttons and read by onSingleTapUp to
	 * decide which route field a tapped point fills.
	 */
	private String dip;
	/**
	 * Background for the map-picking popups, loaded on the first tap and reused after that.
	 */
	private Drawable draw;
	// text shown in the route fields when the current location is used
	private static final String THISPLACE = "\u5f53\u524d\u4f4d\u7f6e";
	// text shown in the route fields when a point was picked on the map
	private static final String MAPSPLACE = "\u5730\u56fe\u4e0a\u7684\u70b9";
	/**
	 * True while the next map tap should offer a start or end point; option 1 of openAlertDialog
	 * sets it, and confirming a popup or choosing option 0 clears it.
	 */
	private boolean isSelectPiontToMap;
	FrameLayout mWaySearchLayout;
	ImageButton mImageBtnChange;
	Button mBtnBus;
	Button mBtnDriver;
	ImageButton mImageBtnSearch;
	ImageButton mImageBtnStartOption;
	ImageButton mImageBtnGoalsOption;
	AutoCompleteTextView mAutoTextViewStartPoint;
	AutoCompleteTextView mAutoTextViewGoalsPoint;
	FrameLayout mInputPoiKey;
	ImageButton mImageBtnPoiSearch;
	EditText mEditTextPoiSearch;

	/**
	 * These flags mirror the traffic layer and the camera markers, so each toggle button knows
	 * which state to switch to.
	 */
	private boolean isTraffic = false;
	private boolean isCamera = false;
	final String mUrl = "http://203.0.113.1:17778/hbflyingCityHTTPServer/searchAction!search.action?phoneNumber=13800000000&viewName=view_cms_traffic_camera_query&condition=where[]citycode=027&isPreview=false&cityCode=027&getWay=0&isPaging=false";
	Button mImageTraffic;
	Button mImageCamera;
	Button butPopupmsg;
	/**
	 * Location proxy built with the API key in onCreate; setupLocation registers locationListener
	 * on it and onPause removes it.
	 */
	LocationManagerProxy mLocationManager;
	private LocationManager locationManager;
	/**
	 * Draws the user's position; initMap replaces it and onDestroy stops it.
	 */
	MyLocationOverlayProxy mLocationOverlay;
	/**
	 * True when the nearby popup's route action has filled startGeoPoint and endGeoPoint, so the
	 * search button can route at once; any edit to either route field resets it.
	 */
	private boolean isGeoPoint = false;
	/**
	 * Index of the selected item in overlays, moved by the previous and next buttons within 0 and
	 * getItemCount() - 1.
	 */
	private int position = 0;
	/**
	 * Zoom level tracked by this class: 16 after a fix, 10 with no known position, and stepped by
	 * the zoom buttons.
	 */
	private int mZoom = 16;
	/**
	 * Screen density from the system display metrics, stamped on the letter-marker bitmaps so they
	 * are scaled for this screen.
	 */
	private final int mDensityDpi = Resources.getSystem()
			.getDisplayMetrics().densityDpi;

	/**
	 * One dialog reference shared by every task; showDialog overwrites it and dismissDialog closes
	 * whichever dialog it holds.
	 */
	private ProgressDialog mProgressDialog;
	private Button popupDipStart;
	private Button popupDipEnd;
	String modesa = "start";
	/**
	 * Uses the activity itself as listener; it only receives the events that touchListener
	 * forwards once map picking has begun.
	 */
	private GestureDetector mGestureDetector = new GestureDetector(this);

	/**
	 * Created while the activity is built on the main thread, so messages sent from doInBackground
	 * or from the first-fix runnable are handled where views and toasts may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Animates only when the controller, the overlay and a fix all exist; an exception
			// from the animation is logged, not thrown.
			if (msg.what == FIRST_LOCATION) {
				if (mMapCtr != null && mLocationOverlay != null
						&& mLocationOverlay.getMyLocation() != null) {
					try {
						mMapCtr.animateTo(mLocationOverlay.getMyLocation());
					} catch (Exception e) {
						Log.e("handler", "handler  null");
					}

				}
			} else if (msg.what == NET_ERR) {
				showToast("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff01");
			} else if (msg.what == NOT_FIND) {
				showToast("\u672a\u627e\u5230\u4f60\u60f3\u8981\u7684\u6570\u636e\uff01");
			}
		}

	};

	/**
	 * Result set behind the previous and next buttons, replaced by showWlan, showNearBy(Intent)
	 * and SearchTask.
	 */
	private NearbyOverlay overlays;
	/**
	 * Route currently drawn; it is removed before a new one is added and onDragEnd reads it again.
	 */
	private RouteOverlay routeOverlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, which Android otherwise
		// rejects; initUI then needs the inflated views and the proxy created next.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_map);
		mLocationManager = LocationManagerProxy.getInstance(this,
				getResources().getString(R.string.mapabc_api_key));
		initUI();

	}

	/**
	 * Finds every view and wires its listener, then runs loadEvent last, because loadEvent uses
	 * almost all of them.
	 */
	private void initUI() {
		mMapView = (MapView) findViewById(R.id.mapabcView);
		mMapCtr = mMapView.getController();
		mLocationOverlay = new MyLocationOverlayProxy(this, mMapView);
		// The overlay starts listening here, before myLocation adds it to the map.
		mLocationOverlay.enableMyLocation();
		// The built-in zoom controls are turned off; the layout's zoom_in and zoom_out buttons
		// take their place.
		mMapView.setBuiltInZoomControls(false);
		mMapView.displayZoomControls(false);

		mSearchLinearLayout = (LinearLayout) findViewById(R.id.search_layout);
		mSearch = (TextView) findViewById(R.id.TextViewSearch);
		mImageBtnWay = (ImageButton) findViewById(R.id.ImageButtonNav);
		mImageBtnLocation = (ImageButton) findViewById(R.id.ImageButtonMyloc);

		mImageBtnLocation.setOnClickListener(myOnClick);
		mImageBtnWay.setOnClickListener(myOnClick);
		mSearch.setOnClickListener(myOnClick);
		// route search panel
		mWaySearchLayout = (FrameLayout) findViewById(R.id.NavSearchlayout);
		mImageBtnChange = (ImageButton) findViewById(R.id.imagebtn_roadsearch_exchange);
		mBtnBus = (Button) findViewById(R.id.imagebtn_roadsearch_tab_transit);
		mBtnDriver = (Button) findViewById(R.id.imagebtn_roadsearch_tab_driving);
		mImageBtnSearch = (ImageButton) findViewById(R.id.imagebtn_roadsearch_search);
		mImageBtnStartOption = (ImageButton) findViewById(R.id.imagebtn_roadsearch_startoption);
		mImageBtnGoalsOption = (ImageButton) findViewById(R.id.imagebtn_roadsearch_goalsoption);
		mAutoTextViewStartPoint = (AutoCompleteTextView) findViewById(R.id.autotextview_roadsearch_start);
		mAutoTextViewGoalsPoint = (AutoCompleteTextView) findViewById(R.id.autotextview_roadsearch_goals);
		mAutoTextViewStartPoint.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the field itself rather than s, and trims it, so text made only of spaces
				// skips the special-character check.
				String start1 = mAutoTextViewStartPoint.getText().toString()
						.trim();
				if (!StringUtil.isNullOrEmpty(start1)) {
					isStartSpecialChar = StringUtil.StringFilter(start1);
					if (isStartSpecialChar) {
						alertSpecialChar();
					}
				}

				// Any edit, including setText from code, drops the points set by the nearby popup,
				// so the next search resolves the text again.
				isGeoPoint = false;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mAutoTextViewStartPoint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping a non-empty start field selects its text, so typing replaces it.
				if ((mAutoTextViewStartPoint.getText() != null)
						&& !StringUtil.isEmpty(mAutoTextViewStartPoint
								.getText().toString())) {
					mAutoTextViewStartPoint.selectAll();
				}
			}
		});
		mAutoTextViewGoalsPoint.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same check for the end field, writing isEndSpecialChar.
				String end = mAutoTextViewGoalsPoint.getText().toString()
						.trim();
				if (!StringUtil.isNullOrEmpty(end)) {
					isEndSpecialChar = StringUtil.StringFilter(end);
					if (isEndSpecialChar) {
						alertSpecialChar();
					}
				}

				isGeoPoint = false;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mImageBtnSearch.setOnClickListener(myOnClick);
		mBtnBus.setOnClickListener(myOnClick);
		mBtnDriver.setOnClickListener(myOnClick);
		mImageBtnStartOption.setOnClickListener(myOnClick);
		mImageBtnGoalsOption.setOnClickListener(myOnClick);
		mImageBtnChange.setOnClickListener(myOnClick);
		// keyword search panel
		mInputPoiKey = (FrameLayout) findViewById(R.id.InputPoiKey);
		mImageBtnPoiSearch = (ImageButton) findViewById(R.id.ImageButton_poi_search);
		mEditTextPoiSearch = (EditText) findViewById(R.id.EditText_poi_search);

		mEditTextPoiSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The keyword field only updates isPlaceSpecialChar and leaves isGeoPoint alone.
				String place = mEditTextPoiSearch.getText().toString().trim();
				if (!StringUtil.isNullOrEmpty(place)) {
					isPlaceSpecialChar = StringUtil.StringFilter(place);
					if (isPlaceSpecialChar) {
						alertSpecialChar();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mImageBtnPoiSearch.setOnClickListener(myOnClick);
		// traffic and camera toggles
		mImageTraffic = (Button) findViewById(R.id.ImageButtonTraffic);
		mImageCamera = (Button) findViewById(R.id.ImageButtonCamera);
		mImageTraffic.setOnClickListener(myOnClick);
		mImageCamera.setOnClickListener(myOnClick);

		// One popup button, reused by showMsg for camera titles and moved from point to point.
		butPopupmsg = new Button(this);
		// The field initializer leaves mapItemBackGround null, so the first run loads the pointer
		// drawable here.
		if (mapItemBackGround == null) {
			mapItemBackGround = getResources().getDrawable(
					R.drawable.con_znjt_popup_pointer_button_normal);
		}
		butPopupmsg.setBackgroundDrawable(mapItemBackGround);

		// previous / next navigation through result items
		NaviLayout = findViewById(R.id.navi_layout);
		mPreBtn = (Button) findViewById(R.id.btn_pre);
		mNextBtn = (Button) findViewById(R.id.btn_next);
		mPreBtn.setOnClickListener(myOnClick);
		mNextBtn.setOnClickListener(myOnClick);

		// zoom and location buttons
		mZoomIn = (Button) findViewById(R.id.zoom_in);
		mZoomOut = (Button) findViewById(R.id.zoom_out);
		mLocation = (Button) findViewById(R.id.location);
		mZoomIn.setOnClickListener(myOnClick);
		mZoomOut.setOnClickListener(myOnClick);
		mLocation.setOnClickListener(myOnClick);
		// One nearby popup is reused for every tapped place; showNearBy(PoiItem, int) attaches it
		// again each time.
		mNearbyPopup = new NearbyPopupDialog(this);
		loadEvent();
	}

	// sets up the map according to the "type" extra of the starting intent
	private void loadEvent() {
		Intent inte = this.getIntent();
		// The starting intent must carry a "type" extra, because each branch calls equals on it.
		String type = inte.getStringExtra("type");
		mImageTraffic.setVisibility(View.VISIBLE);
		// Type "3" turns traffic on and opens the route panel in place of the search bar.
		if (type.equals("3")) {
			initMap();
			isTraffic = true;
			mImageTraffic
					.setBackgroundResource(R.drawable.con_znjt_btn_traffic_on);
			mMapView.setTraffic(true);
			mSearchLinearLayout.setVisibility(View.GONE);
			mWaySearchLayout.setVisibility(View.VISIBLE);
		} else if (type.equals("9")) {
			initMap();
			isTraffic = true;
			mImageTraffic
					.setBackgroundResource(R.drawable.con_znjt_btn_traffic_on);
			mSearchLinearLayout.setVisibility(View.VISIBLE);
			mWaySearchLayout.setVisibility(View.GONE);
			mMapView.setTraffic(true);
		} else if (type.equals("2")) {
			initMap();
			mWaySearchLayout.setVisibility(View.VISIBLE);
			mMapView.setTraffic(isTraffic);
		} else if (type.equals("1")) {
			initMap();
			mInputPoiKey.setVisibility(View.VISIBLE);
			mMapView.setTraffic(isTraffic);
		} else if (type.equals("4")) {
			showNearBy(inte);
		} else if (type.equals("5")) {

		} else if (type.equals("6")) {
			// Type "6" draws the route stored on the application and centers on the stored point;
			// if no route is stored, nothing is drawn.
			if (WicityApplication.currentRoute != null) {
				routeOverlay = new RouteOverlay(this,
						WicityApplication.currentRoute);
				routeOverlay.registerRouteMessage(this);
				routeOverlay.addToMap(mMapView);
				mMapCtr.animateTo(WicityApplication.currentPiont);
				mMapCtr.setZoom(mZoom);
			}
		} else if (type.equals("7")) {
			// Type "7" shows the camera list from the intent with the camera button already on, so
			// the next tap hides the cameras.
			mImageCamera
					.setBackgroundResource(R.drawable.con_znjt_btn_camera_on);
			isCamera = true;
			CameraList cameraItems = (CameraList) inte
					.getSerializableExtra("camera");
			showCamera(cameraItems);

		} else if (type.equals("8")) {
			WifiDetailsList details = (WifiDetailsList) inte
					.getSerializableExtra("details");
			// Type "8" takes the hotspot list and the selected index from the intent; pointI
			// defaults to 0.
			int pointI = inte.getIntExtra("pointI", 0);
			showWlan(details.getLists(), pointI);
		}
		// mode is still 0 at this point, so the bus tab starts highlighted.
		setModeBackResource(mode);
		mGestureDetector.setIsLongpressEnabled(true);
	}

	/**
	 * Shows the WLAN hotspots on the map and selects the given one.
	 * 
	 * @param lists
	 * @param i
	 */
	private void showWlan(List<WifiDetail> lists, int i) {
		// i must be a valid index into lists, because the coordinates of that hotspot become the
		// first center.
		mMapCtr.setZoom(mZoom);
		// dimensions is read as the latitude and longitude as the longitude. Both are
		// decimal-degree strings scaled to microdegrees, so "30.5" becomes 30500000, and a
		// non-numeric string makes parseDouble throw.
		mMapCtr.animateTo(new GeoPoint((int) (Double
				.parseDouble((lists.get(i).dimensions)) * 1E6), (int) (Double
				.parseDouble((lists.get(i).longitude)) * 1E6)));
		List<PoiItem> mPoiItems = new ArrayList<PoiItem>();
		for (WifiDetail detail : lists) {
			GeoPoint point = new GeoPoint((int) (Double.parseDouble(detail.dimensions) * 1E6),
					(int) (Double.parseDouble(detail.longitude) * 1E6));
			// The hotspot name fills the id, title and snippet of each PoiItem, and the next line
			// also puts it in the phone field.
			PoiItem poiItem = new PoiItem(detail.hotname, point,
					detail.hotname, detail.hotname);
			poiItem.setTel(detail.hotname);
			mPoiItems.add(poiItem);
		}
		Drawable draw = getResources().getDrawable(R.drawable.icon_mark_all);
		if (mPoiItems != null && mPoiItems.size() != 0) {
			// Navigation starts at the given hotspot, and the overlay shows it as tapped.
			NaviLayout.setVisibility(View.VISIBLE);
			overlays = new NearbyOverlay(draw, mPoiItems, this, mMapView);
			position = i;
			setNaviEnable(position);
			overlays.myOnTap(this, position);
		}

	}

	/**
	 * Shows the traffic cameras on the map.
	 * 
	 * @param cameraItems
	 */
	private void showCamera(CameraList cameraItems) {
		// The fixed starting center is in microdegrees; when at least one camera exists, the first
		// camera replaces it.
		mMapCtr.setZoom(mZoom);
		mMapCtr.animateTo(new GeoPoint(31245210, 121479850));

		// A null list leaves only the zoom and the fixed center.
		if (cameraItems != null) {
			Drawable draw = getResources().getDrawable(
					R.drawable.con_znjt_camera);
			List<CameraItem> items = cameraItems.getItems();
			for (int i = 0; i < items.size(); i++) {
				CameraItem item = items.get(i);
				// Degrees become microdegrees through a truncating cast, so 30.1234567 becomes
				// 30123456.
				int lat = (int) (item.getLati() * 1e6);
				int lon = (int) (item.getLongi() * 1e6);
				String title = item.getCameraName();
				String snippet = item.getCameraUrl();
				GeoPoint point = new GeoPoint(lat, lon);
				OverlayItem overlayItem = new OverlayItem(point, title, snippet);
				// Each camera gets its own overlay holding one item, so n cameras add n overlays
				// to the map.
				CameraOverlay cameraOverlay = new CameraOverlay(this, draw,
						mMapView);
				cameraOverlay.addOverlay(overlayItem);
				mMapView.getOverlays().add(cameraOverlay);
				if (i == 0) {
					mMapCtr.animateTo(new GeoPoint(lat, lon));
				}
			}
		}
	}

	/**
	 * Shows the nearby search results passed through the application.
	 */
	private void showNearBy(Intent inte) {
		// position picks the result to show first and is checked against the list below.
		position = inte.getIntExtra("position", 0);
		WicityApplication app = (WicityApplication) getApplication();
		// The results come from the application object, which holds them when this screen opens.
		List<PoiItem> mPoiItems = app.getPoiItems();
		Drawable draw = getResources().getDrawable(R.drawable.ic_launcher);
		// This overlay holds the whole list and is what the previous and next buttons count; the
		// visible marker comes from showNearByMap.
		overlays = new NearbyOverlay(draw, mPoiItems, this, mMapView);
		// Nothing is shown unless position indexes a non-null item that has a point, so position 3
		// with two results shows nothing.
		if (mPoiItems != null && mPoiItems.size() != 0
				&& mPoiItems.size() > position && mPoiItems.get(position)!=null
				&& mPoiItems.get(position).getPoint()!=null) {
			showNearByMap(mPoiItems.get(position), position);
			setNaviEnable(position);
			mMapCtr.setZoom(mZoom);
		}

	}

	/**
	 * Adds a separate single-item overlay with the letter marker for index i and centers on it;
	 * earlier markers stay on the map.
	 */
	public void showNearByMap(PoiItem item, int i) {
		if(item==null || item.getPoint()==null){
			return;
		}
		Drawable draw = this.getLetterMarker(i);
		// The bounds fix the marker at 30 by 30 pixels, whatever size getLetterMarker drew.
		draw.setBounds(0, 0, 30, 30);
		NearbyOverlay overlay = new NearbyOverlay(this, draw);
		overlay.addOverlay(item, i);
		mMapView.getOverlays().add(overlay);
		mMapCtr.setCenter(item.getPoint());
	}

	/**
	 * Shows the navigation bar and enables the buttons from position. With 5 items, 0 disables
	 * only previous and 4 disables only next; with a single item both are disabled.
	 */
	private void setNaviEnable(int position) {
		NaviLayout.setVisibility(View.VISIBLE);
		if (position == 0) {
			mPreBtn.setEnabled(false);
		} else {
			mPreBtn.setEnabled(true);
		}
		// overlays must already be set when this runs.
		if (position == overlays.getItemCount() - 1) {
			mNextBtn.setEnabled(false);
		} else {
			mNextBtn.setEnabled(true);
		}
	}

	// builds a marker icon labelled with the letter for the given index
	private Drawable getLetterMarker(int i) {
		Character[] ch = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
				'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V',
				'W', 'X', 'Y', 'Z' };
		// Indexes 0 to 25 map to 'A' to 'Z'; index 26 or higher gets '!'.
		Character cha = '!';
		if (i < ch.length) {
			cha = ch[i];
		}
		// Decodes through the app's own BitmapFactory class, not Android's.
		Bitmap btmp = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.icon_mark_all);
		// The canvas is 39 by 47 dip converted to pixels, and the icon is stretched to fill it.
		int width_p = WicityUtils.dipToPixel(39);
		int height_p = WicityUtils.dipToPixel(47);

		Bitmap bitmap = Bitmap
				.createBitmap(width_p, height_p, Bitmap.Config.ARGB_8888);
		bitmap.setDensity(mDensityDpi);
		Canvas cacheCanvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setDither(true);
		paint.setFilterBitmap(true);
		Rect src = new Rect(0, 0, btmp.getWidth(), btmp.getHeight());
		Rect dst = new Rect(0, 0, width_p, height_p);
		cacheCanvas.drawBitmap(btmp, src, dst, paint);
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		textPaint.setColor(Color.WHITE);
		float textSize = 20;
		textPaint.setTextSize(textSize);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		// The text baseline sits at a third of the width and half the height; at 117 by 141 pixels
		// it lands at (39, 70).
		cacheCanvas.drawText(cha + "", width_p / 3, height_p / 2, textPaint);

		return new BitmapDrawable(bitmap);
	}

	public void showNearBy(PoiItem item, final int position) {
		// Moves the shared popup to the item's point. It is detached first because a view that
		// already has a parent cannot be added a second time.
		mNearbyPopup.setPoiItem(item);
		removeNearby(mNearbyPopup);
		mNearbyPopup.setVisibility(View.VISIBLE);
		// Measured without limits to get its natural height; the layout then allows 10% more, so
		// 100 pixels becomes 110.
		mNearbyPopup.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		mMapView.addView(
				mNearbyPopup,
				new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
						(int) (mNearbyPopup.getMeasuredHeight() * 1.1), item
								.getPoint(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		mNearbyPopup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Tapping the popup closes it.
				removeNearby(mNearbyPopup);
			}
		});
		mNearbyPopup
				.setOnNearbyListener(new NearbyPopupDialog.OnNearbyListener() {

					@Override
					public void searchEvent() {
						// The search action opens an empty keyword panel and hides the route
						// panel.
						mEditTextPoiSearch.setText("");
						mInputPoiKey.setVisibility(View.VISIBLE);
						mWaySearchLayout.setVisibility(View.GONE);
					}

					@Override
					public void routeEvent(PoiItem item) {
						// The route action fills both route fields and both points; the start is
						// the application's stored position scaled to microdegrees.
						mWaySearchLayout.setVisibility(View.VISIBLE);
						mInputPoiKey.setVisibility(View.GONE);
						mAutoTextViewStartPoint.setText(THISPLACE);
						mAutoTextViewGoalsPoint.setText(item.getTitle());
						startGeoPoint = new GeoPoint(
								(int) (WicityApplication.currentLatitude * 1E6),
								(int) (WicityApplication.currentLongitude * 1E6));
						endGeoPoint = item.getPoint();
						// This must come after the setText calls, because they fire the field
						// watchers, and those clear isGeoPoint.
						isGeoPoint = true;
					}
				});
	}

	public void removeNearby(NearbyPopupDialog dialog) {
		// A null dialog is ignored; otherwise the popup is hidden and then detached from the map.
		if (dialog != null) {
			dialog.setVisibility(View.INVISIBLE);
			mMapView.removeView(dialog);
		}
	}

	/**
	 * Selects position in overlays and sets the buttons the same way as setNaviEnable, but leaves
	 * the bar's visibility as it is.
	 */
	private void popupTap(int position) {
		overlays.myOnTap(this, position);
		if (position == 0) {
			mPreBtn.setEnabled(false);
		} else {
			mPreBtn.setEnabled(true);
		}
		if (position == overlays.getItemCount() - 1) {
			mNextBtn.setEnabled(false);
		} else {
			mNextBtn.setEnabled(true);
		}
	}

	private void initMap() {
		// A stored position counts only when both coordinates are non-zero; otherwise the
		// providers are asked for one.
		if (WicityApplication.currentLatitude != 0
				&& WicityApplication.currentLongitude != 0) {
			// The stored degrees become microdegrees for GeoPoint.
			mCurrentPoint = new GeoPoint(
					(int) (WicityApplication.currentLatitude * 1E6),
					(int) (WicityApplication.currentLongitude * 1E6));
			// The previous overlay is taken off the map and stops listening before a new one starts.
			mMapView.getOverlays().remove(mLocationOverlay);
			mLocationOverlay.disableMyLocation();
			// A fresh overlay replaces the old one, and myLocation adds it to the map.
			mLocationOverlay = new MyLocationOverlayProxy(this, mMapView);
			mLocationOverlay.enableMyLocation();
			myLocation(mCurrentPoint);
		} else {
			// With no position, the map shows zoom 10 around a fixed center until a fix arrives
			// and myLocation resets the zoom to 16.
			mZoom = 10;
			mMapCtr.setZoom(mZoom);
			mMapCtr.animateTo(new GeoPoint(31245210, 121479850));
			// no known position yet, ask the providers for one
			setupLocation();
		}

	}

	/**
	 * Requests location updates from the "gps" and "lbs" providers.
	 */
	private void setupLocation() {
		// Only enabled providers are listed, and only those named "gps" or "lbs" are registered;
		// if neither is enabled, no updates come.
		final List<String> lstProvider = mLocationManager
				.getProviders(true);
		for (String pro : lstProvider) {
			if ("gps".equals(pro) || "lbs".equals(pro)) {
				mLocationManager.requestLocationUpdates(pro,
						mLocationUpdateMinTime, mLocationUpdateMinDistance,
						locationListener);
			}
		}
	}

	/**
	 * Each fix replaces mCurrentPoint, the point behind the current-location choice, and recenters
	 * the map at zoom 16.
	 */
	LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			if (location != null) {
				mCurrentPoint = new GeoPoint(
						(int) (location.getLatitude() * 1E6),
						(int) (location.getLongitude() * 1E6));
				myLocation(mCurrentPoint);
			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Centers the map on the given point and shows the location overlay.
	 * 
	 * @param geo
	 */
	private void myLocation(GeoPoint geo) {
		// Resets the zoom to 16 on every call, so each new fix undoes a zoom the user chose.
		mZoom = 16;
		mMapCtr.setZoom(mZoom);
		mMapCtr.setCenter(geo);
		// Taken out first, so each fix leaves the overlay in the list once.
		mMapView.getOverlays().remove(mLocationOverlay);
		// The runnable only posts FIRST_LOCATION; the animation itself happens in handler.
		mLocationOverlay.runOnFirstFix(new Runnable() {
			public void run() {
				handler.sendMessage(Message.obtain(handler, FIRST_LOCATION));
			}
		});
		mMapView.getOverlays().add(mLocationOverlay);
		mMapCtr.animateTo(geo);
	}

	private void searchKeywords() {
		// Clears every overlay first, including the location overlay, before the input is even
		// checked.
		mMapView.getOverlays().clear();
		String keywords = mEditTextPoiSearch.getText().toString().trim();
		if (!StringUtil.isEmpty(keywords)) {
			// Relies on the flag from the last non-empty edit rather than testing the text again.
			if (!isPlaceSpecialChar) {
				initSearch(keywords, "", 0);
			} else {
				alertSpecialChar();
			}
		} else {
			showToast("\u8bf7\u8f93\u5165\u5173\u952e\u5b57\uff01");
		}

	}

	/**
	 * Builds a keyword query from keyword and type and runs it on SearchTask, whose onPostExecute
	 * shows the results.
	 */
	private void initSearch(String keyword, String type, final int distance) {
		ConfigManager config = new ConfigManager(this);
		String cityCode = config.getCityCode();
		cityCode = "021";
		PoiSearch search = new PoiSearch(this, new PoiSearch.Query(keyword, type,
				cityCode));
		new SearchTask().execute(search);
	}

	/**
	 * Runs one POI search: the map is cleared beforehand, the network call runs in the background,
	 * and the results become the navigable overlay afterwards.
	 */
	class SearchTask extends AsyncTask<PoiSearch, Void, PoiPagedResult> {

		@Override
		protected void onPreExecute() {
			showDialog();
			NaviLayout.setVisibility(View.GONE);
			// Old results and the popup are removed before the search, so a failed search leaves
			// the map empty.
			mMapView.getOverlays().clear();
			removeNearby(mNearbyPopup);

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(PoiPagedResult result) {
			dismissDialog();
			// A failed search also returns null, so failures and zero pages share the same no-data
			// toast.
			if ((result == null) || (result.getPageCount() == 0)) {
				Toast.makeText(MapMainActivity.this, "\u5f88\u62b1\u6b49\uff0c\u6682\u65f6\u6ca1\u6709\u6570\u636e\uff01",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					// Only the first page, getPage(1), is shown.
					List<PoiItem> mPoiItems = result.getPage(1);
					if (mPoiItems != null && mPoiItems.size() != 0) {
						NaviLayout.setVisibility(View.VISIBLE);
						Drawable draw = getResources().getDrawable(
								R.drawable.ic_launcher);
						overlays = new NearbyOverlay(draw, mPoiItems,
								MapMainActivity.this, mMapView);
						// Selection restarts at the first result.
						position = 0;
						setNaviEnable(position);
						overlays.myOnTap(MapMainActivity.this, position);
					} else {
						Toast.makeText(MapMainActivity.this, "\u5f88\u62b1\u6b49\uff0c\u6682\u65f6\u6ca1\u6709\u6570\u636e\uff01",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected PoiPagedResult doInBackground(PoiSearch... params) {
			PoiSearch search = params[0];
			PoiPagedResult result = null;
			try {
				// Any exception leaves result null.
				result = search.searchPOI();
			} catch (MapAbcException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
			return result;
		}
	}

	protected void showDialog(CharSequence message) {
		try {
			// A null message falls back to a default loading text; the dialog can be cancelled,
			// and errors while showing it are only logged.
			mProgressDialog = ProgressDialog.show(this, null, message == null ? "\u6b63\u5728\u52a0\u8f7d..."
					: message);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		} catch (Exception e) {
			Log.d(TAG, "progressDialog error", e);
		}

	}

	protected void showDialog() {
		showDialog(null);

	}

	protected void dismissDialog() {
		// Does nothing when no dialog was created or when it is already closed.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Route endpoints in microdegrees, filled by the option dialog, map taps, POI picks, the
	 * nearby popup or a route drag.
	 */
	GeoPoint startGeoPoint = null;
	GeoPoint endGeoPoint = null;
	// route mode: 0 = bus, 10 = driving
	private int mode = 0;
	private int oldMode = 0;
	private RouteOverlay oldRouteOverlay;
	/**
	 * Last known position, from initMap or a provider fix; null until one of them sets it.
	 */
	GeoPoint mCurrentPoint = null;

	// takes the start and end points back from the given route overlay
	private void overlayToBack(RouteOverlay overlay, MapView mapView) {
		// onDragEnd uses this to read the endpoints back from the drawn route after a failed
		// recalculation.
		startGeoPoint = overlay.getStartPos();
		endGeoPoint = overlay.getEndPos();
	}

	/**
	 * Toggles the real-time traffic layer.
	 */
	private void openOrCloseTraffic() {
		if (isTraffic) {
			mImageTraffic
					.setBackgroundResource(R.drawable.con_znjt_btn_traffic_off);
			isTraffic = false;
		} else {
			mImageTraffic
					.setBackgroundResource(R.drawable.con_znjt_btn_traffic_on);
			isTraffic = true;
		}
		// The button background and the map layer always change together, so they stay in step.
		mMapView.setTraffic(isTraffic);
	}

	/**
	 * Toggles the traffic camera markers, loading them on first use.
	 */
	private void showCameraPoint() {

		// Hiding the cameras clears every overlay, including the location overlay and any search
		// results.
		if (isCamera) {
			isCamera = false;
			mImageCamera
					.setBackgroundResource(R.drawable.con_znjt_btn_camera_off);
			mMapView.getOverlays().clear();
		} else {
			isCamera = true;
			// list caches the first successful load, so later toggles redraw from it without a
			// request; isCamera is already true while the load runs.
			if (list == null) {
				CameraManager cameraManager = new CameraManager(this,
						"http://203.0.113.2:17077/NewflyingCity2/trafficVideoAction/queryTrafficVideoJson.action");
				cameraManager.setManagerListener(onWebLoadListener);
				cameraManager.startManager();
			} else {
				showCamera(list);
			}
			mImageCamera
					.setBackgroundResource(R.drawable.con_znjt_btn_camera_on);
		}
	}

	/**
	 * Cached camera list, written only by a successful parse.
	 */
	CameraList list;
	private AbstractWebLoadManager.OnWebLoadListener<CameraList> onWebLoadListener = new AbstractWebLoadManager.OnWebLoadListener<CameraList>() {

		@Override
		public void OnStart() {
			showDialog("\u52a0\u8f7d\u8def\u51b5\u4fe1\u606f...");
		}

		@Override
		public void OnCancel() {
			dismissDialog();
		}

		@Override
		public void OnPaserComplete(CameraList t) {
			dismissDialog();
			// A null parse result leaves the cache empty, so the next toggle requests the list
			// again.
			if (t != null) {
				list = t;
				showCamera(t);
			}
		}

		@Override
		public void OnError(String error) {
			dismissDialog();
			Toast.makeText(MapMainActivity.this, "\u7f51\u7edc\u5f02\u5e38", Toast.LENGTH_SHORT)
					.show();
		}
	};

	// highlights the button of the selected route mode
	private void setModeBackResource(int mode) {
		// Any other mode value changes neither button.
		if (mode == 10) {
			mBtnDriver.setBackgroundResource(R.drawable.con_znjt_mode_driving_on);
			mBtnBus.setBackgroundResource(R.drawable.con_znjt_mode_transit_off);
		} else if (mode == 0) {
			mBtnBus.setBackgroundResource(R.drawable.con_znjt_mode_transit_on);
			mBtnDriver.setBackgroundResource(R.drawable.con_znjt_mode_driving_off);
		}
	}

	private View.OnClickListener myOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Dispatches the screen's buttons by view id.
			switch (view.getId()) {
			case R.id.imagebtn_roadsearch_startoption:
				openAlertDialog("start");
				// dip is set right after the dialog opens, and the dialog's choice is handled
				// later, so onSingleTapUp sees the right value.
				dip = "startDip";
				break;
			case R.id.imagebtn_roadsearch_goalsoption:
				openAlertDialog("end");
				dip = "endDip";
				break;
			case R.id.imagebtn_roadsearch_exchange:
				changeStartAndEndPiont();
				break;
			case R.id.imagebtn_roadsearch_tab_transit:
				mode = 0;
				setModeBackResource(mode);
				break;
			case R.id.imagebtn_roadsearch_tab_driving:
				mode = 10;
				setModeBackResource(mode);
				break;
			case R.id.imagebtn_roadsearch_search:
				// When the nearby popup has already set both points, name resolution is skipped.
				if (isGeoPoint) {
					displayRoute();
				} else {
					searchLogicManage();
				}
				break;
			case R.id.ImageButton_poi_search:
				searchKeywords();
				break;
			case R.id.btn_pre:
				// These bounds keep position inside overlays; at either end the tap does nothing.
				if (position >= 1) {
					position--;
					popupTap(position);
				}
				break;
			case R.id.btn_next:
				if (position < overlays.getItemCount() - 1) {
					position++;
					popupTap(position);
				}
				break;
			case R.id.zoom_in:
				// mZoom follows each step, so 16 becomes 17 on zoom in, and the zoom buttons are
				// enabled or disabled from what the controller's zoomIn and zoomOut return.
				if (mMapCtr.zoomIn()) {
					mZoom = mZoom + 1;
					mMapCtr.setZoom(mZoom);
					if (mMapCtr.zoomOut()) {
						mZoomOut.setEnabled(true);
					}
					if (!mMapCtr.zoomIn()) {
						mZoomIn.setEnabled(false);
					}
				} else {
					mZoomIn.setEnabled(false);
				}
				break;
			case R.id.zoom_out:
				if (mMapCtr.zoomOut()) {
					mZoom = mZoom - 1;
					mMapCtr.setZoom(mZoom);
					if (mMapCtr.zoomIn()) {
						mZoomIn.setEnabled(true);
					}
					if (!mMapCtr.zoomOut()) {
						mZoomOut.setEnabled(false);
					}
				} else {
					mZoomOut.setEnabled(false);
				}
				break;
			case R.id.location:
				// Both location buttons rerun initMap, which either reuses the stored position or
				// asks the providers.
				initMap();
				break;

			case R.id.TextViewSearch:
				mSearchLinearLayout.setVisibility(View.GONE);
				mInputPoiKey.setVisibility(View.VISIBLE);
				// isShow tells onKeyDown that back should bring the search bar back.
				isShow = true;
				break;
			case R.id.ImageButtonNav:
				mSearchLinearLayout.setVisibility(View.GONE);
				mWaySearchLayout.setVisibility(View.VISIBLE);
				isShow = true;
				break;
			case R.id.ImageButtonMyloc:
				showToast("\u5b9a\u4f4d\u4e2d...");
				initMap();
				break;
			case R.id.ImageButtonTraffic:
				openOrCloseTraffic();
				break;
			case R.id.ImageButtonCamera:
				showCameraPoint();
				break;
			}
		}
	};
	// true while a search panel replaces the search bar
	private boolean isShow = false;

	private View NaviLayout;
	private Button mPreBtn;
	private Button mNextBtn;
	private Button mZoomIn;
	private Button mZoomOut;
	private Button mLocation;
	private boolean isSearch = false;
	private GeoPoint tempPoint;
	private NearbyPopupDialog mNearbyPopup;
	Drawable mapItemBackGround = null;

	@Override
	protected void onPause() {
		// Provider updates stop while the screen is paused; only a later initMap without a stored
		// position registers them again.
		mLocationManager.removeUpdates(locationListener);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The location overlay stops listening when the screen goes.
		mLocationOverlay.disableMyLocation();
		super.onDestroy();
	}

	// back key closes an open search panel first
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys, and back with no panel open, go to the default handling, which finishes the
		// activity on back.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && isShow) {
			mInputPoiKey.setVisibility(View.GONE);
			mSearchLinearLayout.setVisibility(View.VISIBLE);
			mWaySearchLayout.setVisibility(View.GONE);
			isShow = false;
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Calculates and shows the route between the start and end points.
	 */
	private void displayRoute() {
		// Starts the route task; its onPreExecute shows the progress dialog.
		new displayRouteAsyncTask().execute();
	}

	/**
	 * Routes between startGeoPoint and endGeoPoint: driving routes are calculated and drawn here,
	 * and bus routes go to NavSearchActivity.
	 */
	private class displayRouteAsyncTask extends
	AsyncTask<String, Integer, List<Route>> {

		@Override
		protected List<Route> doInBackground(
				String... params) {
			List<Route> resultArray = null;
			// Only driving mode is calculated here. In bus mode null is returned, and
			// onPostExecute opens NavSearchActivity instead, once both points are known.
			if (mode != 0 && startGeoPoint != null
					&& endGeoPoint != null && mode != 0) {
				Route.FromAndTo fromAndTo = new Route.FromAndTo(startGeoPoint, endGeoPoint);
				try {
					// A network or calculation error posts NET_ERR and leaves the result null.
					resultArray = Route.calculateRoute(MapMainActivity.this,
							fromAndTo, mode);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(Message.obtain(handler, NET_ERR));
				}
			}
			return resultArray;
		}

		@Override
		protected void onPostExecute(List<Route> result) {
			dismissDialog();
			if (mode != 0) {
				if (result != null) {
					// A result clears all overlays and the nearby popup, hides navigation and
					// replaces the drawn route; an empty list leaves the map with no route.
					mMapView.getOverlays().clear();
					removeNearby(mNearbyPopup);
					NaviLayout.setVisibility(View.GONE);
					if (routeOverlay != null) {
						routeOverlay.removeFromMap(mMapView);
					}
					if (result.size() > 0) {
						// Only the first route is drawn, and it reports drags back through this
						// activity's onDragEnd.
						routeOverlay = new RouteOverlay(MapMainActivity.this,
								result.get(0));
						routeOverlay.registerRouteMessage(MapMainActivity.this);
						routeOverlay.addToMap(mMapView);
						oldRouteOverlay = routeOverlay;
						oldMode = mode;

					}
				} else {
					handler.sendMessage(Message.obtain(handler, NET_ERR));
				}
			} else if (startGeoPoint == null || endGeoPoint == null) {
				// THISPLACE before any location fix leaves a point unknown.
				showToast("\u5b9a\u4f4d\u5931\u8d25\uff01");
			} else { // bus routes are shown by NavSearchActivity
				Intent intent = new Intent();
				intent.setClass(MapMainActivity.this, NavSearchActivity.class);
				// The points go as "latitudeE6,longitudeE6" strings, for example
				// "30500000,114300000".
				String start = startGeoPoint.getLatitudeE6() + ","
						+ startGeoPoint.getLongitudeE6();
				String end = endGeoPoint.getLatitudeE6() + ","
						+ endGeoPoint.getLongitudeE6();
				intent.putExtra("start", start);
				intent.putExtra("end", end);
				startActivity(intent);
			}

			// The search bar is shown after every outcome; the route panel's visibility is left as
			// it was.
			mSearchLinearLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPreExecute() {
			showDialog();
		}
	}

	// resolves the start point, then continues with the end point
	private void searchLogicManage() {
		// THISPLACE and MAPSPLACE reuse stored points; any other start text starts a POI search,
		// which later goes on to the end field.
		String startPlace = mAutoTextViewStartPoint.getText().toString().trim();
		String endPlace = mAutoTextViewGoalsPoint.getText().toString().trim();
		if (!StringUtil.isNullOrEmpty(startPlace)) {
			if (startPlace.equals(THISPLACE)) {
				// Without a fix, the previous startGeoPoint is kept.
				if (mCurrentPoint != null) {
					startGeoPoint = mCurrentPoint;
				}
				mMapCtr.setCenter(startGeoPoint);
				searchEndLogicManage(endPlace);
			} else if (startPlace.equals(MAPSPLACE)) {
				mMapCtr.setCenter(startGeoPoint);
				searchEndLogicManage(endPlace);
			} else {
				// Both field flags are checked, so a special character in the end field also
				// blocks the start search.
				if (!isStartSpecialChar && !isEndSpecialChar) {
					searchPlace(startPlace, "start");
				} else {
					alertSpecialChar();
				}
			}
		} else {
			showToast("\u8bf7\u8f93\u5165\u8d77\u70b9\u7ad9");
		}
	}

	// resolves the end point, then shows the route
	void searchEndLogicManage(String endPlace) {
		if (!StringUtil.isNullOrEmpty(endPlace)) {
			if (endPlace.equals(THISPLACE)) {
				// mCurrentPoint may still be null; in bus mode displayRoute then shows the
				// location-failure toast.
				endGeoPoint = mCurrentPoint;
				displayRoute();
			} else if (endPlace.equals(MAPSPLACE)) {
				// MAPSPLACE relies on the endGeoPoint set when a map tap was confirmed.
				displayRoute();
			} else {
				searchPlace(endPlace, "end");
			}
		} else {
			showToast("\u8bf7\u8f93\u5165\u7ec8\u70b9\u7ad9");
		}

	}

	private void searchPlace(String place, String modes) {
		// Blank or whitespace-only text shows a prompt for the matching field instead of
		// searching.
		if (!StringUtil.isNullOrWhitespaces(place)) {
			// Order matters: PlaceSearchTask reads params[0] as the place and params[1] as "start" or
			// "end".
			String[] params = {place, modes};
			PlaceSearchTask task=new PlaceSearchTask();
			task.execute(params);
		} else {
			if (modes.equals("start")) {
				showToast("\u8bf7\u8f93\u5165\u8d77\u70b9\u4f4d\u7f6e!");
			} else {
				showToast("\u8bf7\u8f93\u5165\u7ec8\u70b9\u4f4d\u7f6e!");
			}
		}
	}

	/**
	 * Looks up a place by name, then fills the matching field and point; "start" goes on to the
	 * end field, and "end" goes on to displayRoute.
	 */
	private class PlaceSearchTask extends AsyncTask<String ,Integer , List<PoiItem>>{
		/**
		 * Set in onPostExecute from the result; the local variable of the same name in
		 * doInBackground is a separate one.
		 */
		List<PoiItem> itemList;
		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after it.
		 */
		String modes =null;
		@Override
		protected List<PoiItem> doInBackground(String... params) {
			String place = params[0];
			modes = params[1];
			ConfigManager config = new ConfigManager(MapMainActivity.this);
			String cityCode = "021";
			PoiSearch search = new PoiSearch(MapMainActivity.this, new PoiSearch.Query(place,
					"", cityCode));
			List<PoiItem> itemList = null;
			try {
				// Any failure posts NET_ERR and returns null.
				itemList = search.searchPOI().getPage(1);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendMessage(Message.obtain(handler, NET_ERR));
			}
			return itemList;
		}

		@Override
		protected void onPostExecute(List<PoiItem> result) {
			dismissDialog();
			if (result != null && result.size() != 0) {
				itemList = result;
				int num = itemList.size();
				final String[] items = new String[num];
				for (int i = 0; i < num; i++) {
					PoiItem poiItem = itemList.get(i);
					items[i] = poiItem.getTitle();
				}

				if (itemList.size() > 1) {
					// several matches: let the user pick one
					String title = "";
					if (modes.equals("start")) {
						title = "\u9009\u62e9\u5f00\u59cb\u4f4d\u7f6e";
					} else if (modes.equals("end")) {
						title = "\u9009\u62e9\u7ed3\u675f\u4f4d\u7f6e";
					}
					new AlertDialog.Builder(MapMainActivity.this)
					.setTitle(title)
					.setItems(items,
							new DialogInterface.OnClickListener() {
						@
						Override
						public void onClick(
								DialogInterface dialog,
								int which) {
							// which indexes items and itemList alike, because both were built in
							// the same order.
							if (modes.equals("start")) {
								mAutoTextViewStartPoint
								.setText(items[which]);
								startGeoPoint = itemList.get(
										which)
										.getPoint();
								mMapCtr.setCenter(startGeoPoint);
								String end = mAutoTextViewGoalsPoint
										.getText()
										.toString()
										.trim();
								// The end field is read when the choice is made, so edits made
								// while the dialog was open are used.
								searchEndLogicManage(end);
							} else if (modes.equals("end")) {
								mAutoTextViewGoalsPoint
								.setText(items[which]);
								endGeoPoint = itemList.get(
										which)
										.getPoint();
								displayRoute();
							}

						}
					}).show();
				} else { // a single match is taken directly
					if (modes.equals("start")) {
						mAutoTextViewStartPoint.setText(items[0]);
						startGeoPoint = itemList.get(0)
								.getPoint();
						String end = mAutoTextViewGoalsPoint
								.getText().toString()
								.trim();
						searchEndLogicManage(end);
					} else if (modes.equals("end")) {
						mAutoTextViewGoalsPoint.setText(items[0]);
						endGeoPoint = itemList.get(0).getPoint();
						displayRoute();
					}
				}
			} else {
				// Null or empty results show the not-found toast.
				handler.sendMessage(Message.obtain(handler, NOT_FIND));
			}
		}

		@Override
		protected void onPreExecute() {
			showDialog();
			super.onPreExecute();
		}
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Offers two ways to fill a route point; which follows the order of the entries in
	 * getSelectmodeAdapter.
	 */
	public void openAlertDialog(final String type) {
		String title = "";
		if (type.equals("start")) {
			title = "\u5728\u5730\u56fe\u4e0a\u9009\u62e9\u5f00\u59cb\u4f4d\u7f6e";
		} else {
			title = "\u5728\u5730\u56fe\u4e0a\u9009\u62e9\u7ed3\u675f\u4f4d\u7f6e";
		}
		new AlertDialog.Builder(this)
		.setTitle(title)
		.setAdapter(getSelectmodeAdapter(),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				switch (which) {
				case 0:// use the current location
					isSelectPiontToMap = false;
					if (type.equals("start")) {
						mAutoTextViewStartPoint
						.setText(THISPLACE);
						// The field shows THISPLACE even without a fix, and in that case the point
						// stays as it was.
						if (mCurrentPoint != null) {
							startGeoPoint = mCurrentPoint;
							isSearch = true;
						} else {
							showToast("\u5b9a\u4f4d\u5931\u8d25\uff01");
							isSearch = false;
						}
					} else {
						mAutoTextViewGoalsPoint
						.setText(THISPLACE);
						if (mCurrentPoint != null) {
							endGeoPoint = mCurrentPoint;
							isSearch = true;
						} else {
							showToast("\u5b9a\u4f4d\u5931\u8d25\uff01");
							isSearch = false;
						}

					}
					break;
				case 1:// pick a point on the map
					isSelectPiontToMap = true;
					// The touch listener stays set after picking; later taps do nothing while
					// isSelectPiontToMap is false.
					mMapView.setOnTouchListener(touchListener);
					// INVISIBLE keeps the panel's space but stops it taking touches; confirming a
					// popup makes it visible again.
					mWaySearchLayout.setVisibility(View.INVISIBLE);
					break;
				}
			}
		}).show();
	}

	View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// The detector's result decides whether the map still handles the event itself.
			return mGestureDetector.onTouchEvent(event);
		}
	};

	/**
	 * Builds the list of point choices: current location or a point on the map.
	 * 
	 * @return
	 */
	public ListAdapter getSelectmodeAdapter() {
		// Entry order sets the which values in openAlertDialog: the first entry is 0 and the
		// second is 1.
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.con_znjt_icon_myloc);
		map.put("ItemTitle", "\u4f7f\u7528\u6211\u7684\u4f4d\u7f6e");
		listItem.add(map);

		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.con_znjt_icon_mapselected);
		map.put("ItemTitle", "\u5728\u5730\u56fe\u4e0a\u9009\u53d6");
		listItem.add(map);

		SimpleAdapter listItemAdapter = new SimpleAdapter(
				this, listItem,
				R.layout.znjt_navresult_list_items, new String[] { "ItemImage",
						"ItemTitle" }, new int[] {
						R.id.ItemImage, R.id.ItemTitle });

		return listItemAdapter;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Only onSingleTapUp does anything; the other gesture callbacks return false and consume
		// nothing.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Taps outside picking mode are ignored.
		if (isSelectPiontToMap) {
			// Old candidate popups are removed first, so only one stays on the map.
			removeMyView(mMapView);
			float x = e.getX();
			float y = e.getY();
			// The tap's screen pixels become a map point through the current projection.
			tempPoint = mMapView.getProjection().fromPixels((int) x, (int) y);
			Resources res = getResources();
			if (dip.equals("startDip")) {
				popupDipStart = new Button(this);
				if (draw == null) {
					draw = res.getDrawable(R.drawable.con_znjt_popup_pointer_button_normal);
				}
				popupDipStart.setText("\u70b9\u51fb\u5373\u53ef\u9009\u62e9\u6b64\u70b9");
				popupDipStart.setTextColor(getResources().getColor(android.R.color.black));
				popupDipStart.setBackgroundDrawable(draw);
				mMapView.addView(popupDipStart, new MapView.LayoutParams(
						MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
						tempPoint, 0, 0, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
				popupDipStart.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mAutoTextViewStartPoint.setText(MAPSPLACE);
						// tempPoint is read when the popup is confirmed; since each tap replaces
						// the popup, it is the latest tap.
						startGeoPoint = tempPoint;
						popupDipStart.setVisibility(View.GONE);
						mWaySearchLayout.setVisibility(View.VISIBLE);
						isSelectPiontToMap = false;
					}
				});
			} else if (dip.equals("endDip")) {
				popupDipEnd = new Button(this);
				if (draw == null) {
					draw = res.getDrawable(R.drawable.con_znjt_popup_pointer_button_normal);
				}
				popupDipEnd.setText("\u70b9\u51fb\u5373\u53ef\u9009\u62e9\u6b64\u70b9");
				popupDipEnd.setTextColor(getResources().getColor(android.R.color.black));
				popupDipEnd.setBackgroundDrawable(draw);
				mMapView.addView(popupDipEnd, new MapView.LayoutParams(
						MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
						tempPoint, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
				popupDipEnd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mAutoTextViewGoalsPoint.setText(MAPSPLACE);
						endGeoPoint = tempPoint;
						popupDipEnd.setVisibility(View.GONE);
						mWaySearchLayout.setVisibility(View.VISIBLE);
						isSelectPiontToMap = false;
					}
				});
			}
			// Redraws the map so the new popup appears.
			mMapView.invalidate();
		}
		return false;
	}

	/**
	 * Shows title at point as a tappable popup, and tapping it asks before opening the video at
	 * ftp. The width is the text width plus 22 pixels, so 50 becomes 72; without a title it stays
	 * 12.
	 */
	@SuppressLint("ResourceAsColor")
	public void showMsg(GeoPoint point, final String title, final String ftp) {
		int wlen = 12;
		// Detached first because the same button is reused for every camera.
		removeButtonView(butPopupmsg);
		butPopupmsg.setText(title);
		butPopupmsg.setTextColor(getResources().getColor(R.color.home_black));
		butPopupmsg.setVisibility(View.VISIBLE);
		if (title != null) {
			wlen = (int) (butPopupmsg.getPaint().measureText(title) + 22.0F);
		}
		// Measured at exactly wlen wide to get the height for that width; the layout adds 20%.
		butPopupmsg.measure(View.MeasureSpec.makeMeasureSpec(wlen, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		mMapView.addView(
				butPopupmsg,
				new MapView.LayoutParams(wlen, (int) (butPopupmsg
						.getMeasuredHeight() * 1.2), point,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		// tapping the popup offers to play the camera video
		butPopupmsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new AlertDialog.Builder(MapMainActivity.this).setTitle("\u89c6\u9891\u64ad\u653e")
						.setMessage("\u662f\u5426\u64ad\u653e\u8def\u51b5\u89c6\u9891?")
						.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								WicityUtils.openVideo(MapMainActivity.this, ftp, title);
							}
						}).setNegativeButton("\u53d6\u6d88", null).show();
			}
		});
	}

	private void removeButtonView(Button button) {
		// A null button is ignored; otherwise it is hidden and then detached.
		if (button != null) {
			button.setVisibility(View.INVISIBLE);
			mMapView.removeView(button);
		}
	}

	/**
	 * Swaps the texts and points only when both fields have text. Start "A" at P with end "B" at
	 * null becomes start "B" at null and end "A" at P. The setText calls also clear isGeoPoint
	 * through the watchers.
	 */
	private void changeStartAndEndPiont() {
		String start = mAutoTextViewStartPoint.getText().toString();
		String end = mAutoTextViewGoalsPoint.getText().toString();
		if (!StringUtil.isNullOrEmpty(start)) {
			if (!StringUtil.isNullOrEmpty(end)) {
				String temp = start;
				GeoPoint tempGP = startGeoPoint;
				if (endGeoPoint == null) {
					startGeoPoint = endGeoPoint;
					mAutoTextViewStartPoint.setText(end);
				} else {
					mAutoTextViewStartPoint.setText(end);
					startGeoPoint = endGeoPoint;
				}
				endGeoPoint = tempGP;
				mAutoTextViewGoalsPoint.setText(temp);
			}
		}
	}

	/**
	 * Removes the start and end point popups from the map.
	 */
	private void removeMyView(MapView mv) {
		// Each popup is detached only if it was ever created.
		if (popupDipStart != null) {
			mMapView.removeView(popupDipStart);
		}
		if (popupDipEnd != null) {
			mMapView.removeView(popupDipEnd);
		}
	}

	@Override
	public void onDrag(MapView mapView, RouteOverlay overlay, int index,
			GeoPoint point) {
	}

	@Override
	public void onDragBegin(MapView mapView, RouteOverlay overlay, int index,
			GeoPoint point) {
	}

	/**
	 * Recalculates the route after a drag, restoring the old one on failure.
	 */
	@Override
	public void onDragEnd(MapView mapView, RouteOverlay overlay, int index,
			GeoPoint point) {
		// routeOverlay comes off the map first. The dragged overlay's endpoints become the new
		// points before renewOverlay, so on failure overlayToBack reads them back from
		// routeOverlay.
		routeOverlay.removeFromMap(mMapView);
		try {
			startGeoPoint = overlay.getStartPos();
			endGeoPoint = overlay.getEndPos();
			overlay.renewOverlay(mMapView);
		} catch (IllegalArgumentException e) {
			overlay.restoreOverlay(mMapView);
			overlayToBack(routeOverlay, mMapView);
		} catch (Exception e) {
			overlay.restoreOverlay(mMapView);
			overlayToBack(routeOverlay, mMapView);
		}

	}

	@Override
	public boolean onRouteEvent(MapView mapView, RouteOverlay overlay,
			int type, int state) {
		// No route event is handled here.
		return false;
	}

	private void alertSpecialChar() {
		// Only informs the user; the button just closes the dialog, and the flags stay set until
		// the text changes.
		new AlertDialog.Builder(this).setTitle("\u63d0\u793a")
				.setMessage("\u6709\u7279\u6b8a\u5b57\u7b26")
				.setNegativeButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				}).show();
	}
}
