/*
 * Reads start and end coordinates from the launching intent, asks the mapabc route service for bus
 * plans in a background task, and lists the plans. initUI parses both points, then IniTabBut wires
 * four tab buttons, highlights tab 0 and runs the first query with mode 4; each tab click reruns
 * the query with its own mode. myAsyncTask shows a progress dialog, calls Route.calculateRoute off
 * the main thread, and reports failures through mHandler as toasts. On the main thread it turns
 * each Route into a BusModel for BusAdapter. Tapping a row stores the matching Route and the start
 * point in WicityApplication static fields and opens NavSearchResultActivity with the BusModel.
 */
package com.cylalix.wicity.map;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.mapabc.mapapi.core.GeoPoint;
import com.mapabc.mapapi.map.MapActivity;
import com.mapabc.mapapi.route.Route;
import com.cylalix.wicity.R;
import com.cylalix.wicity.WicityApplication;
import com.cylalix.wicity.map.adapter.BusAdapter;
import com.cylalix.wicity.map.bean.BusModel;
import com.cylalix.wicity.map.bean.Stup;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: NavSearchActivity
 * @Description: 路径方案
 */
public class NavSearchActivity extends MapActivity {
	ListView listView = null;

	Button but_shurt_cut;
	Button but_less_bus;
	Button but_less_walk;
	Button but_not_subway;
	/**
	 * Static, so its value is shared by every instance of this screen; IniTabBut sets it back to
	 * 0, so each new screen starts on the first tab.
	 */
	static int tabIndex = 0;
	GeoPoint startpoint = null;
	GeoPoint endpoint = null;

	static final int CODE_NETWORK = 0x100;
	static final int CODE_PARAMS = 0x101;
	static final int CODE_ROUTE = 0x102;

	ProgressDialog mProgressDialog = null;
	/**
	 * Built with the no-argument constructor while the activity is constructed on the main thread,
	 * so messages sent from doInBackground are handled there and showToast runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CODE_NETWORK:
				showToast("无此线路");
				break;
			case CODE_PARAMS:
				showToast("参数不正确");
				break;
			case CODE_ROUTE:
				showToast("路径查询异常");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.znjt_navresult_bus);
		initUI();
	}

	void initUI() {
		listView = (ListView) findViewById(R.id.ListView01);
		Intent intent = getIntent();

		String start = intent.getStringExtra("start");
		String end = intent.getStringExtra("end");

		startpoint = getGeoPiont(start);
		endpoint = getGeoPiont(end);
		IniTabBut();
	}

	/**
	 * Expects two comma-separated integers, e.g. "39906000,116397000" gives GeoPoint(39906000,
	 * 116397000). A missing extra (null), a non-integer part or a string with no comma makes this
	 * throw instead of returning.
	 */
	private GeoPoint getGeoPiont(String pointStr) {
		String[] points = pointStr.split(",");
		int lat = Integer.valueOf(points[0]).intValue();
		int lon = Integer.valueOf(points[1]).intValue();
		GeoPoint point = new GeoPoint(lat, lon);
		return point;
	}

	// /初始话选项卡
	public void IniTabBut() {
		// 最短线路
		but_shurt_cut = (Button) this.findViewById(R.id.btn_nav_tab1);
		// Tabs map to route modes as tab 0→4, tab 1→2, tab 2→3, tab 3→1. The tabIndex check skips
		// a new request when the tab already selected is tapped again.
		but_shurt_cut.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (tabIndex != 0) {
					tabIndex = 0;
					SetButMode(0);
					new myAsyncTask().execute(4);
				}
			}
		});

		// 公交少换乘
		but_less_bus = (Button) this.findViewById(R.id.btn_nav_tab2);
		but_less_bus.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (tabIndex != 1) {
					tabIndex = 1;
					SetButMode(1);
					new myAsyncTask().execute(2);
				}
			}
		});

		// 步行少换乘
		but_less_walk = (Button) this.findViewById(R.id.btn_nav_tab3);
		but_less_walk.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (tabIndex != 2) {
					tabIndex = 2;
					SetButMode(2);
					new myAsyncTask().execute(3);
				}
			}
		});

		// 不乘轨道交通
		but_not_subway = (Button) this.findViewById(R.id.btn_nav_tab4);
		but_not_subway.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (tabIndex != 3) {
					tabIndex = 3;
					SetButMode(3);
					new myAsyncTask().execute(1);
				}
			}
		});

		// The initial query uses mode 4, the same as tab 0, so the first list matches the
		// highlighted tab.
		tabIndex = 0;
		SetButMode(0);

		new myAsyncTask().execute(4);

	}

	private void showToast(String info) {
		Toast toast = Toast.makeText(this, info, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * 设置tab按钮的样式
	 */
	public void SetButMode(int sel_index) {

		// The selected tab gets the _normal drawable and the other three get the plain tab
		// drawable; any index outside 0–3 leaves every background unchanged.
		if (sel_index == 0) {
			but_shurt_cut
					.setBackgroundResource(R.drawable.con_znjt_btn_nav_tab_normal);
			but_less_bus
					.setBackgroundResource(R.drawable.con_znjt_btn_nav_tab);
			but_less_walk
					.setBackgroundResource(R.drawable.con_znjt_btn_nav_tab);
			but_not_subway
					.setBackgroundResource(R.drawable.con_znjt_btn_nav_tab);
		}

		if (sel_index == 1) {
			but_less_bus
					.setBackgroundResource(R.drawable.con_znjt_btn_nav_tab_normal);
			but_shurt_cut
					.setBackgroundResource(R.drawable.con_znjt_btn_nav_tab);
			but_less_walk
					.setBackgroundResource(R.drawable.con_znjt_btn_nav_tab);
			but_not_subway
					.setBackgroundResource(R.drawable.con_znjt_btn_nav_tab);
		}

		if (sel_index == 2) {
			but_less_walk
					.setBackgroundResource(R.drawable.con_znjt_btn_nav_tab_normal);
			but_shurt_cut
					.setBackgroundResource(R.drawable.con_znjt_btn_nav_tab);
			but_less_bus
					.setBackgroundResource(R.drawable.con_znjt_btn_nav_tab);
			but_not_subway
					.setBackgroundResource(R.drawable.con_znjt_btn_nav_tab);
		}
		if (sel_index == 3) {
			but_not_subway
					.setBackgroundResource(R.drawable.con_znjt_btn_nav_tab_normal);
			but_less_bus
					.setBackgroundResource(R.drawable.con_znjt_btn_nav_tab);
			but_less_walk
					.setBackgroundResource(R.drawable.con_znjt_btn_nav_tab);
			but_shurt_cut
					.setBackgroundResource(R.drawable.con_znjt_btn_nav_tab);
		}
	}

	void showProgressDialog() {
		mProgressDialog = ProgressDialog.show(NavSearchActivity.this, null,
				"数据加载中...");
		// Cancelling the dialog only closes it; the running AsyncTask still finishes and fills the
		// list.
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}

	/**
	 * 隐藏进度条
	 */
	void dismissDialog() {
		// The checks let this run when no dialog was ever created or when the user has already
		// cancelled it.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	class myAsyncTask extends AsyncTask<Integer, Integer, List<Route>> {
		@Override
		protected void onPreExecute() {
			showProgressDialog();
			super.onPreExecute();
		}

		// 按公交车方式(多个方案)规划路径
		@Override
		protected void onPostExecute(List<Route> routes) {
			dismissDialog();
			// A null result, from an exception or a missing point, leaves the current list and
			// click handler in place; an empty list installs an empty adapter and clears the rows.
			if (routes != null) {
				List<BusModel> list = new ArrayList<BusModel>();
				if (routes.size() > 0) {
					for (int i = 0; i < routes.size(); i++) {
						Route route = routes.get(i);
						BusModel busModel = new BusModel();
						busModel.setmStartPlace(route.getStartPlace());
						String plan = route.getOverview();
						// Drops the text from the last newline onward, e.g. "A\nB\nC" becomes
						// "A\nB"; an overview without any newline makes lastIndexOf return -1 and
						// substring throw.
						busModel.setmOverview(plan.substring(0,
								plan.lastIndexOf("\n")));
						// getLength() is divided by 1000 for the km label, e.g. 12340 gives
						// "总距离为:12.34(km)".
						busModel.setmLenght(String.format("总距离为:%3.2f(km)",
								route.getLength() * 1.0 / 1000));
						busModel.setmTag("方案" + (i + 1) + " : ");
						busModel.setmEndPlace(route.getTargetPlace());
						List<Stup> stups = new ArrayList<Stup>();
						int len = route.getStepCount();
						// Step order is kept, and NavSearchResultActivity picks its bus and walk
						// icons from each step's index.
						for (int j = 0; j < len; j++) {
							String s = route.getStepedDescription(j); // 得到描述第j步的字符串
							Stup stup = new Stup();
							stup.setStup(s);
							stups.add(stup);
						}
						busModel.setStups(stups);
						list.add(busModel);
					}
				}
				BusAdapter adapter = new BusAdapter(NavSearchActivity.this,
						R.layout.znjt_navresult_bus_list_items, list);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						BusModel busModel = (BusModel) adapterView.getAdapter()
								.getItem(position);
						Intent inte = new Intent();
						inte.setClass(NavSearchActivity.this,
								NavSearchResultActivity.class);
						inte.putExtra("bus", busModel);

						// position indexes straight into routes because the list holds exactly one
						// BusModel per Route, in the same order.
						WicityApplication.currentRoute = routes.get(position);
						WicityApplication.currentPiont = startpoint;
						NavSearchActivity.this.startActivity(inte);
					}
				});
			}
			super.onPostExecute(routes);
		}

		@Override
		protected List<Route> doInBackground(Integer... params) {
			List<Route> routes = null;
			int mode = params[0];
			// The mode is the single argument given to execute; the API key comes from a string
			// resource.
			String key = getResources().getString(R.string.mapabc_api_key);
			if (startpoint != null && endpoint != null) {// 根据经纬度寻路
				Route.FromAndTo fromAndTo = new Route.FromAndTo(startpoint,
						endpoint);// 设置起点终点位置

				try {
					// Runs off the main thread, so failures are reported through mHandler rather
					// than shown here. routes stays null on any exception.
					routes = Route.calculateRoute(NavSearchActivity.this, key,
							fromAndTo, mode); // mode:路径规方式
				} catch (IllegalArgumentException e) {
					// The IllegalArgumentException catch must come before the general Exception
					// catch, because Java rejects a narrower catch placed after a broader one.
					e.printStackTrace();
					mHandler.sendEmptyMessage(CODE_PARAMS);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(CODE_ROUTE);
				}
			}
			return routes;
		}

	}
}
