/*
 * Builds a tab bar of news categories, each tab hosting a MesTabSonActivity. When a "visiturl"
 * extra is present, the category list is fetched, and the load callback collects each category's
 * "child" flag and id into parallel lists. createTab(MesNewsList) then reads those lists back by
 * index. With no URL, an empty result or a load error, a single fallback tab is built instead. The
 * selected tab's index is tracked so that a "setTextViewFocus" broadcast, received between
 * onResume and onStop, can give focus to that tab's label.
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

public class MesTabActivity extends TabActivity {
	private TabHost tabHost;  
	private TabWidget tabWidget;
	private String businessname = "";
	private String url = "";
	/**
	 * Parallel to the category list: entry i holds "0" or "10000" for the i-th category, and the
	 * list below holds the matching id.
	 */
	private ArrayList<String> arrylist_child = new ArrayList<String>();
	private ArrayList<String> arrylist_categoryid = new ArrayList<String>();
	/**
	 * Filled only on the category path, so it stays empty when the fallback tab is used.
	 */
	private ArrayList<TextView> arraylist_TextView = new ArrayList<TextView>();
	private ArrayList<LinearLayout> arraylist_LinearLayout = new ArrayList<LinearLayout>();
	private ArrayList<TabHost.TabSpec> arraylist_TabSpec = new ArrayList<TabHost.TabSpec>();   
	private ArrayList<Intent> arraylist_Intent = new ArrayList<Intent>();  
	/**
	 * Index of the selected tab, parsed from its "tid" tag; it starts at the first tab.
	 */
	private int tab_index = 0;
	private ProgressDialog mProgressDialog;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msg_tabhost_activity);
		
		TextView wicity_title = (TextView) findViewById(R.id.title);
	    ImageButton closeBtn = (ImageButton) findViewById(R.id.go_home);
	    closeBtn.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
	    		MesTabActivity.this.finish();
    		}
    	});
		
		 tabHost = (TabHost) findViewById(android.R.id.tabhost);
		 tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		
		Intent intent = getIntent();
		url = intent.getStringExtra("visiturl");
		businessname = intent.getStringExtra("businessname");
	    wicity_title.setText(businessname);
		// An empty or missing URL skips the network and goes straight to the fallback tab.
		if (url != null && !"".equals(url)) {//有栏目
	    	startLoadNewsManager(url);
	    } else {//没有栏目
	    	createTab();
	    }
	}
	   
	private void startLoadNewsManager(String url) {
    	NewsWebManager manager = new NewsWebManager(this, url);
	    manager.setManagerListener(mListener);
	    manager.startManager();
    }
  
    //回调监听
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
			if (t == null || t.getMesNewsItem() == null || t.getMesNewsItem().size() == 0) {//没有栏目
				createTab();
			}  else {//有栏目
				for (int i = 0; i < t.getMesNewsItem().size(); i++) {//把获取到得栏目加到tab中
					// A category without children gets flag "0" and its cmd id; one with children
					// gets "10000" and its id, the same flags the tree list passes on.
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
			// The error is not shown to the user; the fallback tab is built instead.
			dismissDialog();
			createTab();
		}
    };
    
    private void showDialog() {
  		// The dialog cannot be cancelled with back, so only dismissDialog closes it.
  		mProgressDialog = ProgressDialog.show(this, null, "加载中...");
		mProgressDialog.setCancelable(false);
  		mProgressDialog.show();
	}
    
    private void dismissDialog() {
    	// Does nothing when no dialog was created or it is already closed, so the callbacks can
    	// call it without checking.
    	if(mProgressDialog != null && mProgressDialog.isShowing()){
    		mProgressDialog.dismiss();
    	}
    }
    
    private void createTab(MesNewsList t) {//有栏目
    	for (int i = 0; i < t.getMesNewsItem().size(); i++) {//标签数据设置
        	// Tags are "tid" plus the index, so "tid2" is the third category, which onTabChanged
        	// turns back into 2.
        	arraylist_TabSpec.add( tabHost.newTabSpec("tid" + i));
        	arraylist_LinearLayout.add((LinearLayout) LayoutInflater.from(this).inflate(R.layout.msg_tab, null));
        	arraylist_TextView.add((TextView) arraylist_LinearLayout.get(i).findViewById(R.id.msg_tab_name));
        	arraylist_TextView.get(i).setText(t.getMesNewsItem().get(i).getName());
        	arraylist_TabSpec.get(i).setIndicator(arraylist_LinearLayout.get(i));
        	
        	arraylist_Intent.add(new Intent(this, MesTabSonActivity.class));
			// Reads index i from lists that OnPaserComplete filled in the same order, so they must
			// be complete before this runs.
			arraylist_Intent.get(i).putExtra("child", arrylist_child.get(i));
			arraylist_Intent.get(i).putExtra("categoryid", arrylist_categoryid.get(i));
			arraylist_Intent.get(i).putExtra("businessname", businessname);
        	arraylist_TabSpec.get(i).setContent(arraylist_Intent.get(i));
        	tabHost.addTab(arraylist_TabSpec.get(i));
        }
        
        // Reduces the bottom padding by 5 pixels each time this method runs.
        tabHost.setPadding(tabHost.getPaddingLeft(), tabHost.getPaddingTop(),
        		tabHost.getPaddingRight(), tabHost.getPaddingBottom() - 5);
        
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {//标签切换监听
			
			@Override
			public void onTabChanged(String tabId) {
				String sTab_index = tabId;
				sTab_index = sTab_index.replace("tid", "");
				tab_index = Integer.parseInt(sTab_index);
			}
		});    
        
        // The tab bar is made visible only when there is more than one category, since the empty
        // case never reaches here; with exactly one, the layout's own visibility stands.
        if (t.getMesNewsItem().size() != 1) {
        	tabWidget.setVisibility(View.VISIBLE);//设置是否显示标签栏
        }
    }
    
    private void createTab() {//没有栏目
		// Fallback: one tab with no label text that asks the child screen for the tree under id
		// "1" with flag "10000", and no business name is passed.
		arraylist_TabSpec.add( tabHost.newTabSpec("tid"));
    	arraylist_LinearLayout.add((LinearLayout) LayoutInflater.from(this).inflate(R.layout.msg_tab, null));
    	arraylist_TabSpec.get(0).setIndicator(arraylist_LinearLayout.get(0));
    	
    	arraylist_Intent.add(new Intent(this, MesTabSonActivity.class));
		arraylist_Intent.get(0).putExtra("child", "10000");
		arraylist_Intent.get(0).putExtra("categoryid", "1");
    	arraylist_TabSpec.get(0).setContent(arraylist_Intent.get(0));
    	tabHost.addTab(arraylist_TabSpec.get(0));
	}
    

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter myIntentFilter = new IntentFilter();
		// Registration here is paired with the unregister in onStop.
		myIntentFilter.addAction("setTextViewFocus");
		//注册广播	
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onStop() {
		super.onStop();
		//解除广播接收
		unregisterReceiver(mBroadcastReceiver);
	}
	
	//接收切换焦点的广播，让当前标签获取焦点
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if( action.equals("setTextViewFocus")){
				// The size check covers the fallback tab, whose label list is empty; otherwise
				// tab_index picks the current tab's label.
				if (arraylist_TextView.size() != 0) {
					arraylist_TextView.get(tab_index).setFocusableInTouchMode(true);
					arraylist_TextView.get(tab_index).requestFocus();
				}
			}
		}
	};
}
