/*
 * Shows a flat news list that CommNewsManager loads from the visiturl extra, with the shared
 * layout's tab indicator hidden. setTitle and initUI bind the views before initAutoManager starts
 * the load, because the load listener fills mAutoLoadListView. Tapping an item opens
 * MesDetailsActivity with that item's ID as categoryid.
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
import com.cylalix.wicity.common.message.adapter.CommNewsAdapter;
import com.cylalix.wicity.common.message.bean.CommNewsCollection;
import com.cylalix.wicity.common.message.bean.CommNewsItem;
import com.cylalix.wicity.common.message.manager.CommNewsManager;
import com.cylalix.wicity.common.views.TabPageIndicator;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager.OnWebLoadListener;
import com.cylalix.wicity.core.views.AutoLoadListView;

public class MesNewsActivity extends WicityBaseCommenActivity {
	private AutoLoadListView mAutoLoadListView;
	private TabPageIndicator mTabPageIndicator;
	private String mUrl;
	private String mBusinessName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msg_tab_activity);
		setTitle();
		initUI();
		
		initAutoManager();
	}
	
	void initUI(){
		mAutoLoadListView = (AutoLoadListView) findViewById(R.id.news_list);
		mTabPageIndicator = (TabPageIndicator)findViewById(R.id.navi_bar);
		// The layout includes a TabPageIndicator that this screen never fills, so it is hidden.
		mTabPageIndicator.setVisibility(View.GONE);
	}
	
	private void initAutoManager() {
		Intent inte = getIntent();
		mUrl = inte.getStringExtra("visiturl");
		mBusinessName = inte.getStringExtra("businessname");
		
		// The url is passed unchanged, with no check for a missing extra and no placeholder
		// substitution.
		CommNewsManager manager = new CommNewsManager(this, mUrl);
		manager.setManagerListener(onWebLoadListener);
		manager.startManager();
	}
	void setTitle(){
		TextView title = (TextView)findViewById(R.id.title);
		mBusinessName = getIntent().getStringExtra("businessname");
		// A null or empty businessname falls back to the app name.
		if(StringUtil.isNullOrEmpty(mBusinessName)){
			title.setText(R.string.app_name);
		}else{
			title.setText(mBusinessName);
		}
		
		
		ImageButton closeBtn = (ImageButton) findViewById(R.id.go_home);
		closeBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Replaces any earlier adapter, and isHasNext decides whether more items can load.
	 */
	protected void loadAutoAdapter(CommNewsCollection t) {

		CommNewsAdapter adapter = new CommNewsAdapter(this,
				t.getItems(), mUrl);
		mAutoLoadListView.setAdapter(adapter);
		mAutoLoadListView.setVisibility(View.VISIBLE);
		adapter.setHasMoreData(t.isHasNext());
		mAutoLoadListView.setOnItemClickListener(listener);
	}

	private OnWebLoadListener<CommNewsCollection> onWebLoadListener = new OnWebLoadListener<CommNewsCollection>() {

		@Override
		public void OnStart() {
			showDialog();
		}

		// A null result only dismisses the dialog; the list stays hidden and no message is shown.
		@Override
		public void OnPaserComplete(CommNewsCollection t) {
			dismissDialog();
			if (t != null) {
				loadAutoAdapter(t);
			}
		}

		@Override
		public void OnError(String error) {
			dismissDialog();
			Toast.makeText(MesNewsActivity.this, error, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void OnCancel() {
			
		}

	};
	
	private OnItemClickListener listener = new OnItemClickListener() {

		// The tapped item's ID is sent as categoryid, the extra MesDetailsActivity passes to its
		// view.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String categoryid = ((CommNewsItem) parent.getAdapter().getItem(position)).getID();
			Intent intent = new Intent(MesNewsActivity.this, MesDetailsActivity.class);
			intent.putExtra("categoryid", categoryid);
			startActivity(intent);
		}
	};

}
