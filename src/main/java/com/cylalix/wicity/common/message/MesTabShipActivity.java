/*
 * Builds a tabbed screen of news categories. onCreate reads the "visiturl" and "businessname"
 * extras. With a URL it starts a NewsWebManager, whose listener fills two parallel lists (a child
 * flag and a category id) from the loaded items and then builds one tab per item, each hosting a
 * MesTabShipSonActivity with those values as extras. With no URL, after a load error, or on an
 * empty result, a single default tab is built instead. A broadcast receiver, registered in
 * onResume and removed in onStop, moves focus to the label of the tab whose index the tab-change
 * listener last stored in tab_index.
 */
package com.cylalix.wicity.common.message;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.cylalix.wicity.R;
import com.cylalix.wicity.common.message.bean.MesNewsList;
import com.cylalix.wicity.common.message.manager.NewsWebManager;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager;

import java.util.ArrayList;

public class MesTabShipActivity extends TabActivity {

	private String url;
	private String businessname;

	// 等待对话框
	private ProgressDialog mProgressDialog;

	private TabHost tabHost;
	private TabWidget tabWidget;

	/**
	 * Parallel to arrylist_categoryid: entry i holds the "child" extra for tab i. OnPaserComplete
	 * fills it before createTab(MesNewsList) reads it back by the same index.
	 */
	private ArrayList<String> arrylist_child = new ArrayList<String>();
	private ArrayList<String> arrylist_categoryid = new ArrayList<String>();

	/**
	 * createTab(MesNewsList) appends to each of these per-tab lists and then reads back with
	 * get(i), so index i matches tab i only because the lists start empty and one build path runs
	 * per load.
	 */
	private ArrayList<TextView> arraylist_TextView = new ArrayList<TextView>();
	private ArrayList<LinearLayout> arraylist_LinearLayout = new ArrayList<LinearLayout>();
	private ArrayList<TabHost.TabSpec> arraylist_TabSpec = new ArrayList<TabHost.TabSpec>();
	private ArrayList<Intent> arraylist_Intent = new ArrayList<Intent>();

	/**
	 * Index of the selected tab, parsed from its "tid<i>" tag. It starts at 0, so the first tab is
	 * targeted before any tab change.
	 */
	private int tab_index = 0;

	private AbstractWebLoadManager.OnWebLoadListener<MesNewsList> mListener = new AbstractWebLoadManager.OnWebLoadListener<MesNewsList>() {
		@Override
		public void OnStart() {
			showDialog();
		}

		@Override
		public void OnCancel() {

		}

		@Override
		public void OnPaserComplete(MesNewsList t) {
			dismissDialog();

			// A null result, a null item list or zero items all fall back to the single default
			// tab.
			if (null == t || null == t.getMesNewsItem() || t.getMesNewsItem().size() == 0) {
				createTab();
			} else {
				for (int i = 0; i < t.getMesNewsItem().size(); i++) {

					// Leaf items pass "0" with getCmdId(); items with children pass "10000" with
					// getId(). For example, a leaf followed by a parent item gives the child list
					// ["0", "10000"].
					if (!t.getMesNewsItem().get(i).isHasSon()) {
						arrylist_child.add("0");
						arrylist_categoryid.add(t.getMesNewsItem().get(i).getCmdId());
					} else {
						arrylist_child.add("10000");
						arrylist_categoryid.add(t.getMesNewsItem().get(i).getId());
					}

				}
				createTab(t);
			}
		}

		@Override
		public void OnError(String error) {
			dismissDialog();
			// A failed load still leaves one default tab, so the screen is never left without
			// content.
			createTab();
		}

	};

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			// This acts only once labelled tabs exist. The default tab adds no TextView, so in
			// that case the list stays empty and nothing is focused.
			if (action.equals("setTextViewFocus")) {
				if (arraylist_TextView.size() != 0) {
					// Making the label focusable in touch mode lets requestFocus take effect while
					// the user is touching the screen.
					arraylist_TextView.get(tab_index).setFocusableInTouchMode(true);
					arraylist_TextView.get(tab_index).requestFocus();
				}
			}

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msg_tabhost_activity);

		TextView wicity_title = (TextView) findViewById(R.id.title);

		ImageButton closeBtn = (ImageButton) findViewById(R.id.go_home);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);

		// 获取从调用端传过来的数据
		Intent intent = getIntent();
		url = intent.getStringExtra("visiturl");
		businessname = intent.getStringExtra("businessname");
		wicity_title.setText(businessname);
		
		// An absent or empty "visiturl" skips loading and shows the default tab directly.
		if (null == url || "".equals(url)) {
			createTab();
		} else {
			startLoadNewsManager(url);
		}

	}

	private void startLoadNewsManager(String url) {
		NewsWebManager manager = new NewsWebManager(this, url);
		manager.setManagerListener(mListener);
		manager.startManager();
	}

	private void showDialog() {
		// ProgressDialog.show already displays the dialog. Setting it not cancelable keeps the
		// back key from closing it until dismissDialog runs.
		mProgressDialog = ProgressDialog.show(this, null, "加载中...");
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	private void dismissDialog() {
		if (mProgressDialog.isShowing()) {
			if (null != mProgressDialog) {
				mProgressDialog.dismiss();
			}
		}
	}

	private void createTab(MesNewsList t) {

		for (int i = 0; i < t.getMesNewsItem().size(); i++) {
			// Tags are "tid" plus the index, for example "tid2", so the change listener can
			// recover the index by stripping "tid".
			arraylist_TabSpec.add(tabHost.newTabSpec("tid" + i));
			arraylist_LinearLayout.add((LinearLayout) LayoutInflater.from(this).inflate(R.layout.msg_tab, null));
			arraylist_TextView.add((TextView) arraylist_LinearLayout.get(i).findViewById(R.id.msg_tab_name));
			arraylist_TextView.get(i).setText(t.getMesNewsItem().get(i).getName());
			arraylist_TabSpec.get(i).setIndicator(arraylist_LinearLayout.get(i));
			arraylist_Intent.add(new Intent(this, MesTabShipSonActivity.class));
			// These three extras are what MesTabShipSonActivity reads in onCreate to choose its
			// URL and its title.
			arraylist_Intent.get(i).putExtra("child", arrylist_child.get(i));
			arraylist_Intent.get(i).putExtra("categoryid", arrylist_categoryid.get(i));
			arraylist_Intent.get(i).putExtra("businessname", businessname);
			arraylist_TabSpec.get(i).setContent(arraylist_Intent.get(i));
			tabHost.addTab(arraylist_TabSpec.get(i));
		}

		// Shrinks the host's bottom padding by 5 pixels once all tabs have been added.
		tabHost.setPadding(tabHost.getPaddingLeft(), tabHost.getPaddingTop(), tabHost.getPaddingRight(), tabHost.getPaddingBottom() - 5);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// For example, the tag "tid3" becomes "3" and sets tab_index to 3.
				String sTab_index = tabId.replace("tid", "");
				tab_index = Integer.parseInt(sTab_index);
			}
		});
		
		// The tab bar is made visible only when there is more than one item. With a single tab,
		// its visibility stays as the layout sets it.
		if (t.getMesNewsItem().size() != 1) {
			tabWidget.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds the default single tab: tag "tid", child "10000" and category "1". It sets no label
	 * text and no "businessname" extra, so the hosted screen falls back to the app name for its
	 * title.
	 */
	private void createTab() {
		arraylist_TabSpec.add(tabHost.newTabSpec("tid"));
		arraylist_LinearLayout.add((LinearLayout) LayoutInflater.from(this).inflate(R.layout.msg_tab, null));
		arraylist_TabSpec.get(0).setIndicator(arraylist_LinearLayout.get(0));
		arraylist_Intent.add(new Intent(this, MesTabShipSonActivity.class));
		arraylist_Intent.get(0).putExtra("child", "10000");
		arraylist_Intent.get(0).putExtra("categoryid", "1");
		arraylist_TabSpec.get(0).setContent(arraylist_Intent.get(0));
		tabHost.addTab(arraylist_TabSpec.get(0));
	}

	@Override
	public void onResume() {

		super.onResume();

		// Listens for the focus request that the hosted list screens broadcast after each
		// completed load.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("setTextViewFocus");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);

	}

	@Override
	public void onStop() {

		super.onStop();

		// 注销广播
		unregisterReceiver(mBroadcastReceiver);

	}

}
