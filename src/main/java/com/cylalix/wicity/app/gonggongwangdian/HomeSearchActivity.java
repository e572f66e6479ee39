/*
 * Shows a nearby-search screen where the user either types a free keyword or taps a saved keyword
 * tile. Each path ends by starting HomeNearByActivity with a PoiSearchItem under the "poi" extra,
 * stamped with the application's current latitude and longitude at the moment of the tap. The
 * tiles come from HomeNearbySqliteHelper through setList, which onResume calls, so the grid is
 * rebuilt each time the screen returns to the front. A last tile with id -1 is appended as a
 * "more" entry that opens HomeKeyWordActivity instead of a search.
 */
package com.cylalix.wicity.app.gonggongwangdian;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

public class HomeSearchActivity extends Activity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	public static final String TAG = HomeSearchActivity.class.getSimpleName();
	/**
	 * Assigned in onCreate; setList runs from onResume, which the lifecycle calls after onCreate,
	 * so the grid exists by then.
	 */
	GridView gridView = null;
	EditText editkey = null;
	Button btnOnMap = null;

	/**
	 * Supplies the tile rows and receives markOnCheck calls; obtained in onCreate before any
	 * onResume uses it.
	 */
	private HomeNearbySqliteHelper helper;

	/**
	 * Resolves each tile's icon drawable by name in PoiAdapter.
	 */
	private ThemeManager mThemeManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_search);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("附近查找");

		ImageButton closeBtn = (ImageButton) findViewById(R.id.go_home);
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
				// Empty or whitespace-only keys only show a toast, and so do keys containing an
				// ASCII percent, a full-width percent or a period; e.g. "50%" or "a.b" start
				// nothing.
				if (StringUtil.isNullOrWhitespaces(keyString)) {
					Toast.makeText(getApplicationContext(), "请输入关键字！",
							Toast.LENGTH_SHORT).show();
				} else if (keyString.contains("%") || keyString.contains("％")
						|| keyString.contains(".")) {
					Toast.makeText(getApplicationContext(), "包含特殊字符！",
							Toast.LENGTH_SHORT).show();
				} else {
					// A free-text item: empty type definition, the typed keyword, and the position
					// read now, not when the screen opened.
					PoiSearchItem poiSearchItem = new PoiSearchItem();
					poiSearchItem.setPoiTypeDef("");
					poiSearchItem.setKeyword(keyString);
					poiSearchItem.setLat(WicityApplication.currentLatitude);
					poiSearchItem.setLon(WicityApplication.currentLongitude);
					Intent intent = new Intent(HomeSearchActivity.this,
							HomeNearByActivity.class);
					intent.putExtra("poi", poiSearchItem);
					startActivity(intent);
				}
			}
		});
		gridView = (GridView) findViewById(R.id.gridView1);
	}

	/**
	 * Asks the helper for the rows it returns for the argument 1.
	 */
	private List<PoiSearchItem> getPoiSearchItems() {
		return helper.getAddPoi(1);
	}

	/**
	 * Rebuilds the grid from scratch: it copies the helper's rows into a new list, appends the
	 * sentinel tile, and installs a fresh adapter and both listeners. Calling it again replaces
	 * the previous adapter, which is how onResume and the long-press menu show changes.
	 */
	public void setList() {

		List<PoiSearchItem> list = getPoiSearchItems();
		List<PoiSearchItem> gridItems = new ArrayList<>();
		for (PoiSearchItem poiSearchItem : list) {
			gridItems.add(poiSearchItem);
		}

		// Sentinel tile: id -1 makes onItemClick open HomeKeyWordActivity and onItemLongClick
		// ignore it. It always sits last, even when the helper returns no rows.
		PoiSearchItem poiSearchItem = new PoiSearchItem();
		poiSearchItem.setIcon("ico_add");
		poiSearchItem.setId(-1);
		poiSearchItem.setKeyword(getString(R.string.home_bottom_more));
		gridItems.add(poiSearchItem);
		PoiAdapter adapter = new PoiAdapter(this, gridItems);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
	}

	/**
	 * Converts size from sp to pixels with the system display metrics and applies it to paint;
	 * e.g. 14 at a scaled density of 2.0 gives 28. The cast truncates fractions.
	 */
	public void setTextSize(int size, Paint paint) {

		Resources r = android.content.res.Resources.getSystem();
		size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				size, r.getDisplayMetrics());
		paint.setTextSize(size);
	}

	/**
	 * Same sp-to-pixel conversion as setTextSize, but it returns the truncated result; 10 at a
	 * scale of 1.5 returns 15.
	 */
	public int getDip(int px) {

		Resources r = android.content.res.Resources.getSystem();
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				px, r.getDisplayMetrics());
		return size;
	}

	/**
	 * Binds each PoiSearchItem to the home_search_grid_item layout; resource 0 goes to the
	 * superclass because getView inflates and fills its own views.
	 */
	class PoiAdapter extends ArrayAdapter<PoiSearchItem> {
		private LayoutInflater mInflater;

		public PoiAdapter(Context context, List<PoiSearchItem> list) {
			super(context, 0, list);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PoiSearchItem pItem = getItem(position);
			// Recycled rows are reused, so the icon and text must be set on every call, not only
			// after inflation.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.home_search_grid_item, null);
			}
			ImageView icon = (ImageView) convertView
					.findViewById(R.id.imageView1);
			TextView name = (TextView) convertView.findViewById(R.id.textView1);
			String keyword = pItem.getKeyword();
			Log.i(TAG, keyword + "=====" + HzToPy.cn2py(keyword));
			// The drawable name is "ico_" followed by HzToPy.cn2py of the keyword, so a tile's
			// icon follows its keyword text, not the item's icon field.
			icon.setImageDrawable(mThemeManager.getDrawable("ico_"
					+ HzToPy.cn2py(keyword)));
			name.setText(pItem.getKeyword());
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter returns the object held in the grid list, so the coordinates set below are
		// written into that item.
		PoiSearchItem poiSearchItem = (PoiSearchItem) parent.getAdapter()
				.getItem(position);
		Intent intent = new Intent();
		// The -1 sentinel opens HomeKeyWordActivity with no extras; any other tile starts a search
		// with the stored item.
		if (poiSearchItem.getId() == -1) {
			intent.setClass(this, HomeKeyWordActivity.class);
		} else {
			intent.setClass(this, HomeNearByActivity.class);
			poiSearchItem.setLat(WicityApplication.currentLatitude);
			poiSearchItem.setLon(WicityApplication.currentLongitude);
			intent.putExtra("poi", poiSearchItem);
		}

		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the tiles on every resume, including the first one after onCreate and returns
		// from HomeKeyWordActivity.
		setList();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		PoiSearchItem poiSearchItem = (PoiSearchItem) parent.getAdapter()
				.getItem(position);
		if (poiSearchItem.getId() != -1) {
			showOperateDialog(poiSearchItem);
		}
		// The long click is consumed, so the tile's click does not follow it.
		return true;
	}

	/**
	 * Shows the choices from R.array.operate_keyword; the handler acts on indices 0 and 1 and
	 * ignores any others.
	 */
	private void showOperateDialog(final PoiSearchItem poiSearchItem) {

		AlertDialog dialog = new AlertDialog.Builder(this).setItems(
				R.array.operate_keyword, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// 附近查找
							Intent intent = new Intent();
							intent.setClass(HomeSearchActivity.this,
									HomeNearByActivity.class);
							poiSearchItem.setLat(WicityApplication.currentLatitude);
							poiSearchItem.setLon(WicityApplication.currentLongitude);
							intent.putExtra("poi", poiSearchItem);
							startActivity(intent);
							break;
						case 1:
							// Index 1 passes the item's id and 0 to the helper, then setList
							// reloads the grid from the helper's data.
							helper.markOnCheck(poiSearchItem.getId(), 0);
							setList();
							break;
						default:
							break;
						}
					}
				}).create();
		dialog.show();
	}
}
