/*
 * Shows one level of the news tree as a list, bound through MesListAdapter. onCreate reads the
 * "child", "categoryid" and "businessname" extras, inserts the city code, and lets setUrl choose
 * the tree URL ("10000") or the category news URL ("0") with the id filled in. onResume fetches
 * page 1 through NewsWebManager while the list is empty. A completed parse broadcasts
 * "setTextViewFocus" for the tab host. Item taps open MesDetailsActivity or a deeper instance of
 * this same screen.
 */
package com.cylalix.wicity.common.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.wicity.R;
import com.cylalix.wicity.WicityBaseCommenActivity;
import com.cylalix.wicity.common.message.adapter.MesListAdapter;
import com.cylalix.wicity.common.message.bean.MesNewsItem;
import com.cylalix.wicity.common.message.bean.MesNewsList;
import com.cylalix.wicity.common.message.manager.NewsWebManager;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager;
import com.cylalix.wicity.core.manager.ConfigManager;
import com.cylalix.wicity.core.views.AutoLoadListView;

public class MesTabSonActivity extends WicityBaseCommenActivity {

	/** 新闻子类别列表url **/
	private String url_subset = MesUrl.sPORTAL + "/services/getNewsTreeList/!!!!?fatherid=????";
	/** 类别新闻列表url **/
	private String url_title = MesUrl.sCMS + "/sh_restJson/services/jsonsupport/searchCateNews/????/client/****/20/null";

	/** 页面Title **/
	private TextView wicity_title;

	/** 新闻列表 **/
	private AutoLoadListView mAutoLoadListView;

	// 回调url
	private String url;

	// 城市编码
	private String citycode;

	// 从新闻父类获取子类标识
	private String child;

	// 从新闻父类获取子类id
	private String fldparentid;

	/**
	 * Screen title, which falls back to the app name when no usable extra is given.
	 */
	private String businessname;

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
			// 请求结束
			dismissDialog();

			// Broadcast for any parsed result, null included but not on error, so the tab host can
			// move focus back to its label.
			Intent mIntent = new Intent("setTextViewFocus");
			sendBroadcast(mIntent);

			// A null result only toasts. Otherwise the list is bound, and an empty count also
			// toasts the no-data message.
			if (null == t) {
				Toast.makeText(MesTabSonActivity.this, getText(R.string.msg_no_data), Toast.LENGTH_SHORT).show();
			} else {
				setupView(t);
				if (t.getCount() == 0) {
					Toast.makeText(MesTabSonActivity.this, getText(R.string.msg_no_data), Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void OnError(String error) {
			dismissDialog();
			Toast.makeText(MesTabSonActivity.this, error, Toast.LENGTH_SHORT).show();
		}
	};

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Adapter adapter = parent.getAdapter();
			MesNewsItem item = (MesNewsItem) adapter.getItem(position);
			Intent intent;
			String categoryid;
			String child;

			// 当前为新闻列表且条目无子类时打开新闻详情
			if ("0".equals(MesTabSonActivity.this.child) && !item.isHasSon()) {
				// A leaf item while showing a news list ("0") opens details, passing its news id
				// and child "-1".
				categoryid = item.getNewsId();
				child = "-1";
				intent = new Intent(MesTabSonActivity.this, MesDetailsActivity.class);
			} else if (!item.isHasSon()) {
				// A leaf item in a tree list reopens this screen with child "0" and its cmd id,
				// which leads to the category news URL.
				categoryid = item.getCmdId();
				child = "0";
				intent = new Intent(MesTabSonActivity.this, MesTabSonActivity.class);
			} else {
				// A parent item reopens this screen with child "10000" and its id, which leads to
				// the tree URL.
				categoryid = item.getId();
				child = "10000";
				intent = new Intent(MesTabSonActivity.this, MesTabSonActivity.class);
			}

			intent.putExtra("categoryid", categoryid);
			intent.putExtra("child", child);
			// The tapped item's name becomes the title of the screen it opens.
			intent.putExtra("businessname", item.getName());
			startActivity(intent);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msg_list_activity);

		ConfigManager cm = new ConfigManager(this);
		citycode = cm.getSMECityCode();
		// The city code is filled in before setUrl copies the tree template, so every request
		// carries it.
		url_subset = url_subset.replace("!!!!", citycode);

		Intent intent = getIntent();
		child = intent.getStringExtra("child");
		fldparentid = intent.getStringExtra("categoryid");
		if (null != fldparentid && !"".equals(fldparentid)) {
			// Turns "@@" separators into commas, for example "5@@9" becomes "5,9".
			fldparentid = fldparentid.replace("@@", ",");
		}
		businessname = intent.getStringExtra("businessname");
		if (null == businessname || "".equals(businessname)) {
			businessname = getText(R.string.app_name).toString();
		}

		initContent();

		// Must follow the extra reads, because setUrl depends on child and fldparentid.
		setUrl();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetches only when the list has no rows, so coming back to a loaded screen skips the
		// request.
		if (mAutoLoadListView.getChildCount() == 0) {
			// The request uses page 1. The stored url keeps "****" for the adapter's later pages.
			startLoadNewsManager(url.replace("****", "1"));
		}
	}

	private void initContent() {
		wicity_title = (TextView) findViewById(R.id.title);
		wicity_title.setText(businessname);

		ImageButton closeBtn = (ImageButton) findViewById(R.id.go_home);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mAutoLoadListView = (AutoLoadListView) findViewById(R.id.news_list);
	}

	private void setUrl() {
		if ("10000".equals(child)) {
			url = url_subset;
		} else if ("0".equals(child)) {
			url = url_title;
		}
		// Places the category id into "????" of the chosen template.
		url = url.replace("????", fldparentid);
	}

	private void startLoadNewsManager(String url) {
		NewsWebManager manager = new NewsWebManager(this, url);
		manager.setManagerListener(mListener);
		manager.startManager();
	}

	private void setupView(MesNewsList t) {
		// The adapter is handed the template URL and the child flag. isHasNext() decides whether
		// it reports more pages.
		MesListAdapter adapter = new MesListAdapter(this, t.getMesNewsItem(), url, true, child);
		mAutoLoadListView.setAdapter(adapter);
		mAutoLoadListView.setVisibility(View.VISIBLE);
		adapter.setHasMoreData(t.isHasNext());
		mAutoLoadListView.setOnItemClickListener(mItemClickListener);
	}
	

}
