/*
 * Shows a "public outlets" screen: a free-text keyword search plus a grid of twelve fixed place
 * categories, each opening a nearby search around the device's current position. While the screen
 * is resumed, a listener copies location updates into WicityApplication's shared coordinates;
 * onPause removes it. Every search reads those coordinates at the moment it fires and passes them
 * with the keyword, as a PoiSearchItem extra named "poi", to HomeNearByActivity. The grid is
 * rebuilt on each resume and after a long-press action, and icons are looked up in ThemeManager by
 * a name derived from each keyword.
 */
package com.cylalix.wicity.app.gonggongwangdian;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mapabc.mapapi.location.LocationManagerProxy;
import com.cylalix.wicity.R;
import com.cylalix.wicity.WicityApplication;
import com.cylalix.wicity.core.HzToPy;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.manager.ThemeManager;
import com.cylalix.wicity.home.bean.PoiSearchItem;
import com.cylalix.wicity.home.nearby.HomeKeyWordActivity;
import com.cylalix.wicity.home.nearby.HomeNearByActivity;
import com.cylalix.wicity.home.nearby.HomeNearbySqliteHelper;

import java.util.ArrayList;
import java.util.List;

public class GonggwdActivity extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private final int mDensityDpi = Resources.getSystem().getDisplayMetrics().densityDpi;
	/**
	 * A minimum time and distance of 0 ask for every update the provider emits.
	 */
	private static final long mLocationUpdateMinTime = 0;
	private static final float mLocationUpdateMinDistance = 0;
	private LocationManagerProxy mLocationManager;
	private HomeNearbySqliteHelper helper;
	private ThemeManager mThemeManager;

	GridView gridView = null;
	EditText editkey = null;
	Button btnOnMap = null;

	/**
	 * Writes each non-null fix into the shared coordinates, which the search button and grid
	 * clicks read when they are pressed, not when the screen is created.
	 */
	LocationListener locationListener = new LocationListener() {
		
		public void onLocationChanged(Location location) {
			
			if (location != null) {
				WicityApplication.currentLatitude = location.getLatitude();
				WicityApplication.currentLongitude = location.getLongitude();
				Log.e("MAPABC", "当前纬度=" + WicityApplication.currentLatitude + ", 当前经度="
						+ WicityApplication.currentLongitude);
			}
		}

		
		public void onProviderDisabled(String provider) {

		}

		
		public void onProviderEnabled(String provider) {

		}

		
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_search);
		setTitle("公共网点");
		((TextView)findViewById(R.id.title)).setText("公共网点");
		ImageButton closeBtn = ((ImageButton)findViewById(R.id.go_home));
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		helper = HomeNearbySqliteHelper.getInstance();
		mThemeManager = ThemeManager.getInstance();

		editkey = (EditText) findViewById(R.id.EditText_poi_nearby_other);
		btnOnMap = (Button) findViewById(R.id.search_btn);
		btnOnMap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String keyString = editkey.getText().toString();

				// Blank input is rejected first. Input containing a percent sign, ASCII or
				// full-width, is refused as well, and nothing is launched.
				if (StringUtil.isNullOrWhitespaces(keyString)) {
					Toast.makeText(getApplicationContext(), "请输入关键字！", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (keyString.contains("%")||keyString.contains("％")) {
						Toast.makeText(getApplicationContext(), "包含特殊字符！", Toast.LENGTH_SHORT)
								.show();
					} else {
						PoiSearchItem poiSearchItem = new PoiSearchItem();
						poiSearchItem.setPoiTypeDef("");
						poiSearchItem.setKeyword(keyString);
						poiSearchItem.setLat(WicityApplication.currentLatitude);
						poiSearchItem.setLon(WicityApplication.currentLongitude);

						Intent it = new Intent(GonggwdActivity.this, HomeNearByActivity.class);
						it.putExtra("poi", poiSearchItem);
						startActivity(it);
					}
				}
			}
		});

		gridView = (GridView) findViewById(R.id.gridView1);
		// The proxy is created once here and then used by onResume and onPause to register and
		// remove the listener.
		mLocationManager = LocationManagerProxy.getInstance(this, getResources().getString(R.string.mapabc_api_key));

	}

	/**
	 * Builds new items and a new adapter on every call, so a keyword changed by a click, such as
	 * the residential-area substitution, is undone the next time the grid is rebuilt.
	 */
	public void setList() {
		List<PoiSearchItem> poiSearchItems = getPoiSearchItems();
		List<PoiSearchItem> poilist = new ArrayList<PoiSearchItem>();

		for (PoiSearchItem other : poiSearchItems) {
			poilist.add(other);
		}

		PoiAdapter adapter = new PoiAdapter(this, poilist);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
	}

	/**
	 * Passes 0 as the layout resource because getView inflates its own item layout and never uses
	 * ArrayAdapter's default view.
	 */
	class PoiAdapter extends ArrayAdapter<PoiSearchItem>{
		private LayoutInflater mInflater;
		public PoiAdapter(Context context, List<PoiSearchItem> list) {
			super(context, 0,list);	
			mInflater =LayoutInflater.from(context);
		}

		
		public View getView(int position, View convertView, ViewGroup parent) {
			PoiSearchItem pItem = getItem(position);
			// Recycled rows are reused; a row is inflated only when none is given.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.home_search_grid_item, null);
				
			}
			ImageView icon = (ImageView)convertView.findViewById(R.id.imageView1);
			TextView name = (TextView)convertView.findViewById(R.id.textView1);
			String keyword = pItem.getKeyword();
			
			Log.i("GonggwdActivity getView ",keyword+"====="+HzToPy.cn2py(keyword));
			// The icon drawable is named "ico_" plus cn2py of the keyword. "ATM" is mapped
			// straight to "ico_atm" without conversion.
			if(keyword.equals("ATM"))
			{

				icon.setImageDrawable(mThemeManager.getDrawable("ico_atm"));				
			}else
			{
				icon.setImageDrawable(mThemeManager.getDrawable("ico_"+HzToPy.cn2py(keyword)));

			}
			name.setText(pItem.getKeyword());
			
			return convertView;
		}

	}
	

	/**
	 * Reads the resource's own density into a TypedValue and uses it as the target density, so the
	 * bitmap is decoded at its stored size without scaling to the screen's density.
	 */
	private Bitmap decodeResource(Resources resources, int id) {
		final TypedValue value = new TypedValue();
		resources.openRawResource(id, value);
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inTargetDensity = value.density;
		return BitmapFactory.decodeResource(resources, id, opts);
	}

	/**
	 * Converts sp to pixels with the system display metrics and truncates; for example, 14 at a
	 * scaled density of 2.0 gives 28.
	 */
	public void setTextSize(int textSize, Paint paint) {
		Resources r = Resources.getSystem();
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				textSize, r.getDisplayMetrics());
		paint.setTextSize(size);
	}

	/**
	 * Treats the argument as sp and returns pixels, truncated; for example, 10 at a scaled density
	 * of 1.5 gives 15.
	 */
	public int getDip(int pixel) {
		Resources r = Resources.getSystem();
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				pixel, r.getDisplayMetrics());
		return size;
	}

	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast holds because setList is what installs the grid's adapter, and it is a
		// PoiAdapter.
		PoiSearchItem poiSearchItem = ((ArrayAdapter<PoiSearchItem>) parent.getAdapter()).getItem(position);
		Intent it = new Intent();

		// An item with id -1 opens the keyword screen with no extras; any other item is stamped
		// with the current coordinates and searched nearby.
		if (poiSearchItem.getId() == -1) {
			it.setClass(this, HomeKeyWordActivity.class);
		} else {
			it.setClass(this, HomeNearByActivity.class);
			poiSearchItem.setLat(WicityApplication.currentLatitude);
			poiSearchItem.setLon(WicityApplication.currentLongitude);

			// 楼盘小区按住宅区搜索
			if (poiSearchItem.getKeyword().equals("楼盘小区")) {
				poiSearchItem.setKeyword("住宅区");
			}

			it.putExtra("poi", poiSearchItem);
		}
		startActivity(it);

	}

	
	@Override
	protected void onResume() {
		// Subscribes only to providers reported as enabled and named "gps" or "lbs". Any other
		// provider is ignored.
		for (String provider : this.mLocationManager.getProviders(true)) {
			if (provider.equals("gps")
					|| provider.equals("lbs")) {
				this.mLocationManager.requestLocationUpdates(provider,
						mLocationUpdateMinTime, mLocationUpdateMinDistance,
						locationListener);
			}
		}

		super.onResume();
		setList();
	}

	
	@Override
	protected void onPause() {
		super.onPause();

		// Paired with the registration in onResume, so updates stop while the screen is hidden and
		// listeners do not pile up across resumes.
		this.mLocationManager.removeUpdates(locationListener);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		PoiSearchItem poiSearchItem = ((ArrayAdapter<PoiSearchItem>) parent.getAdapter()).getItem(position);
		// Items with id -1 get no menu, but the long press is still consumed.
		if (poiSearchItem.getId() != -1) {
			showOperateDialog(poiSearchItem);
		}
		// Consumed, so lifting the finger does not also open the search.
		return true;
	}

	private void showOperateDialog(final PoiSearchItem poiSearchItem) {

		new AlertDialog.Builder(this)
				.setItems(R.array.operate_keyword,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// Choice 0 runs the same nearby search as a tap, but without the
								// residential-area keyword substitution. Choice 1 calls
								// markOnCheck with the item's id and 0, then rebuilds the grid.
								// Other indices do nothing.
								switch (which) {
								case 0:
									Intent it = new Intent();
									it.setClass(GonggwdActivity.this,
											HomeNearByActivity.class);
									poiSearchItem
											.setLat(WicityApplication.currentLatitude);
									poiSearchItem
											.setLon(WicityApplication.currentLongitude);
									it.putExtra("poi", poiSearchItem);
									startActivity(it);
									break;

								case 1:
									helper.markOnCheck(poiSearchItem.getId(), 0);
									setList();
									break;
								}
							}
						}).create().show();
	}

	/**
	 * Returns twelve items in a fixed order, each with an empty type definition and the
	 * coordinates current at call time; their ids are not set here.
	 */
	private List<PoiSearchItem> getPoiSearchItems() {
		final String[] POITYPES = new String[] { "医院", "学校", "邮局", "公园",
				"移动营业厅", "银行", "ATM", "楼盘小区", "超市", "药店", "加油站", "商场" };

		List<PoiSearchItem> pois = new ArrayList<PoiSearchItem>();
		for (int i = 0; i < POITYPES.length; i++) {
			PoiSearchItem poiSearchItem = new PoiSearchItem();
			poiSearchItem.setPoiTypeDef("");
			poiSearchItem.setKeyword(POITYPES[i]);
			poiSearchItem.setLat(WicityApplication.currentLatitude);
			poiSearchItem.setLon(WicityApplication.currentLongitude);
			pois.add(poiSearchItem);
		}
		return pois;
	}

}
