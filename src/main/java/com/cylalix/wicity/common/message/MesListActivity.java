/*
 * Shows one level of a notice category tree and lets the user walk down it. The URL comes from the
 * visiturl extra or, when a child flag is present, from one of two templates filled with the city
 * code and the parent category id. Each tap either relaunches this activity one level deeper or
 * opens MesDetailsActivity at a leaf, passing the next child flag, id and name as extras.
 */
package com.cylalix.wicity.common.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.wicity.R;
import com.cylalix.wicity.WicityBaseCommenActivity;
import com.cylalix.wicity.common.message.adapter.MesListAdapter;
import com.cylalix.wicity.common.message.bean.MesNewsItem;
import com.cylalix.wicity.common.message.bean.MesNewsList;
import com.cylalix.wicity.common.message.manager.NewsWebManager;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager.OnWebLoadListener;
import com.cylalix.wicity.core.manager.ConfigManager;
import com.cylalix.wicity.core.views.AutoLoadListView;

/**
 * 公告列表
 */
public class MesListActivity extends WicityBaseCommenActivity {
	private AutoLoadListView mAutoLoadListView;
	private TextView wicity_title;
	private String fldparentid;
	private String businessname;
	private String url;
	/**
	 * Subtree template: "!!!!" receives the city code in onCreate and "????" receives the parent
	 * id in setUrl.
	 */
	private String url_subset = MesUrl.sPORTAL + "/services/getNewsTreeList/!!!!?fatherid=????";
	/**
	 * Notice-list template: "????" receives the parent id, and "****" becomes "1" for the first
	 * load.
	 */
	private String url_title = MesUrl.sCMS + "/sh_restJson/services/jsonsupport/searchCateNews/????/client/****/20/null";
	private String child;
	private String citycode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msg_list_activity);
		ConfigManager cm = new ConfigManager(this);
		citycode = cm.getSMECityCode();
		// Filled before the intent is read, so setUrl can use url_subset directly.
		url_subset = url_subset.replace("!!!!", citycode);
		Intent intent = getIntent();	
		businessname = intent.getStringExtra("businessname");
		if (businessname == null || "".equals(businessname)) {
			businessname = getText(R.string.app_name).toString();
		}
		initContent();
		
		fldparentid = intent.getStringExtra("categoryid");
		if (fldparentid != null && !"".equals(fldparentid)) {
			// Ids joined by "@@" become a comma list; for example, "12@@34" becomes "12,34".
			fldparentid = fldparentid.replace("@@", ",");
		}
		
		url = intent.getStringExtra("visiturl");
		child = intent.getStringExtra("child");
		// A non-empty child flag builds the URL from a template and skips the visiturl check.
		// Without a child flag, a missing visiturl ends onCreate with a toast and nothing loads.
		if (child != null && !"".equals(child)) {
			setUrl();
		} else {
			if (url == null || "".equals(url)) {
				Toast.makeText(this, getText(R.string.msg_no_data), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		startLoadNewsManager(url.replace("****", "1"));
		
	}

	private void initContent() {
		wicity_title = (TextView) findViewById(R.id.title);
		wicity_title.setText(businessname);
		
		ImageButton closeBtn = (ImageButton) findViewById(R.id.go_home);
		closeBtn.setOnClickListener(new OnClickListener() {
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
		url = url.replace("????", fldparentid);
	}

	private OnWebLoadListener<MesNewsList> mListener = new OnWebLoadListener<MesNewsList>() {
		@Override
		public void OnStart() {
			showDialog();
		}
		@Override
		public void OnPaserComplete(MesNewsList t) {
			dismissDialog();
			// A null result and an empty list both show the no-data toast; only the empty list
			// still gets an adapter.
			if (t == null) {
				Toast.makeText(MesListActivity.this, getText(R.string.msg_no_data), Toast.LENGTH_SHORT).show();
			} else {
				setupView(t);
				if (t.getCount() == 0) {
					Toast.makeText(MesListActivity.this, getText(R.string.msg_no_data), Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void OnError(String error) {
			Toast.makeText(MesListActivity.this, error, Toast.LENGTH_SHORT).show();
			dismissDialog();
		}
		@Override
		public void OnCancel() {
		}
	};

	private void startLoadNewsManager(String url) {
		NewsWebManager manager = new NewsWebManager(this, url);
		manager.setManagerListener(mListener);
		manager.startManager();
	}

	private void setupView(MesNewsList t) {
		// The adapter receives the url with "****" still in place, along with the current child
		// flag.
		MesListAdapter adapter = new MesListAdapter(this, t.getMesNewsItem(), url, true,child);
		mAutoLoadListView.setAdapter(adapter);
		mAutoLoadListView.setVisibility(View.VISIBLE);
		adapter.setHasMoreData(t.isHasNext());

		mAutoLoadListView.setOnItemClickListener(mItemClickListener);
	}

	private OnItemClickListener mItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String categoryid = null;
			String details_flag = null;
			Intent intent;
			MesNewsItem mesNewsItem = ((MesNewsItem) parent.getAdapter().getItem(position));

			// Three cases pick the next screen. In a child "0" list, an item without sons is a
			// leaf and opens details with its news id. Anywhere else, an item without sons reopens
			// this list with its cmd id and child "0". An item with sons reopens the list with its
			// own id and child "10000". The item name becomes the next title.
			if ("0".equals(child) && !mesNewsItem.isHasSon()) {
				categoryid = mesNewsItem.getNewsId();
				details_flag = "-1";
				intent = new Intent(MesListActivity.this, MesDetailsActivity.class);
			} else if (!mesNewsItem.isHasSon()) {
				categoryid = mesNewsItem.getCmdId();
				details_flag = "0";
				intent = new Intent(MesListActivity.this, MesListActivity.class);
			} else {
				categoryid = mesNewsItem.getId();
				details_flag = "10000";
				intent = new Intent(MesListActivity.this, MesListActivity.class);
			}
			
			intent.putExtra("categoryid", categoryid);
			intent.putExtra("child", details_flag);
			intent.putExtra("businessname", mesNewsItem.getName());
			startActivity(intent);
		}
	};
}
