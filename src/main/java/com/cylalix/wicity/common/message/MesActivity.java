/*
 * Shows a notice list loaded from the visiturl extra, titled with the businessname extra or, if
 * that is missing, the app name. onCreate binds the views before starting the load, because the
 * load listener fills mAutoLoadListView when parsing ends. Tapping an item opens
 * MesDetailsActivity with that item's news id.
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
import com.cylalix.wicity.core.net.ResourceLoader;
import com.cylalix.wicity.core.views.AutoLoadListView;

/**
 * 公告列表
 */
public class MesActivity extends WicityBaseCommenActivity {
	private AutoLoadListView mAutoLoadListView;
	private TextView wicity_title;
	private String businessname;
	private String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msg_list_activity);
		Intent intent = getIntent();	
		businessname = intent.getStringExtra("businessname");
		if (businessname == null || "".equals(businessname)) {
			businessname = getText(R.string.app_name).toString();
		}
		initContent();
		
		// An empty or missing visiturl only shows a toast; nothing loads and the list stays
		// hidden.
		url = intent.getStringExtra("visiturl");

		if (url == null || "".equals(url)) {
			Toast.makeText(this, getText(R.string.msg_no_data), Toast.LENGTH_SHORT).show();
		} else {
			// Only this first request has "1" in place of "****". The url field keeps the
			// placeholder and is handed to MesListAdapter in setupView.
			startLoadNewsManager(url.replace("****", "1"));
		}
		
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

	/**
	 * OnStart shows the progress dialog, and both OnPaserComplete and OnError dismiss it. A null
	 * result and an empty list both end with the no-data toast, but only the empty list still
	 * installs an adapter.
	 */
	private OnWebLoadListener<MesNewsList> mListener = new OnWebLoadListener<MesNewsList>() {
		@Override
		public void OnStart() {
			showDialog();
		}
		@Override
		public void OnPaserComplete(MesNewsList t) {
			dismissDialog();
			if (t == null) {
				Toast.makeText(MesActivity.this, getText(R.string.msg_no_data), Toast.LENGTH_SHORT).show();
			} else {
				setupView(t);
				if (t.getCount() == 0) {
					Toast.makeText(MesActivity.this, getText(R.string.msg_no_data), Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void OnError(String error) {
			Toast.makeText(MesActivity.this, error, Toast.LENGTH_SHORT).show();
			dismissDialog();
		}
		@Override
		public void OnCancel() {
		}
	};

	private void startLoadNewsManager(String url) {
		NewsWebManager manager = new NewsWebManager(this, url);
		manager.setManagerListener(mListener);
		manager.startManager(ResourceLoader.LOAD_NO_CACHE);
	}

	private void setupView(MesNewsList t) {
		// The adapter gets the unsubstituted url, a true flag and "0"; whether more pages load
		// comes from the parsed isHasNext.
		MesListAdapter adapter = new MesListAdapter(this, t.getMesNewsItem(), url, true,"0");
		mAutoLoadListView.setAdapter(adapter);
		mAutoLoadListView.setVisibility(View.VISIBLE);
		adapter.setHasMoreData(t.isHasNext());

		mAutoLoadListView.setOnItemClickListener(mItemClickListener);
	}

	/**
	 * Every item opens MesDetailsActivity, passing the news id as categoryid, the extra that
	 * screen reads.
	 */
	private OnItemClickListener mItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String categoryid = null;
			Intent intent;
			MesNewsItem mesNewsItem = ((MesNewsItem) parent.getAdapter().getItem(position));

			categoryid = mesNewsItem.getNewsId();
			intent = new Intent(MesActivity.this, MesDetailsActivity.class);
			intent.putExtra("categoryid", categoryid);
			startActivity(intent);
		}
	};
}
