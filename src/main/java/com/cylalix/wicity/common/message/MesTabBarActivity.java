/*
 * Shows news categories as a row of tabs, with the paged news list of the selected category below
 * them. initUI reads the "visiturl" and "businessname" extras, then initHead fetches the category
 * list, and headSetup turns the names into tab titles and loads the first category. Each tab
 * change builds a list URL from the category's CMS id and starts a CommNewsManager, whose result
 * replaces the list adapter. Tapping a row opens the details screen. mCurrentUrl holds the URL of
 * the latest list request, and that is the URL the adapter receives.
 */
package com.cylalix.wicity.common.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.wicity.R;
import com.cylalix.wicity.WicityBaseCommenActivity;
import com.cylalix.wicity.common.message.adapter.CommNewsAdapter;
import com.cylalix.wicity.common.message.bean.CommNewsCollection;
import com.cylalix.wicity.common.message.bean.CommNewsItem;
import com.cylalix.wicity.common.message.bean.NewsSortHeadCollection;
import com.cylalix.wicity.common.message.bean.NewsSortHeadItem;
import com.cylalix.wicity.common.message.manager.CommNewsManager;
import com.cylalix.wicity.common.message.manager.SortNewsHeadManager;
import com.cylalix.wicity.common.views.TabPageIndicator;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager;
import com.cylalix.wicity.core.net.ResourceLoader;
import com.cylalix.wicity.core.views.AutoLoadListView;

import java.util.ArrayList;
import java.util.List;

public class MesTabBarActivity extends WicityBaseCommenActivity {

	private TabPageIndicator mTabPageIndicator;
	/**
	 * "***" takes a category's CMS id; the rest of the path is fixed.
	 */
	static final String BASE_SORT_NEWS_URL = MesUrl.sCMS+"/sh_restJson/services/jsonsupport/searchCateNews/***/client/1/20/null";
	private AutoLoadListView mAutoLoadListView;
	private List<NewsSortHeadItem> headItems = new ArrayList<NewsSortHeadItem>();
	private String mCurrentUrl;
	private String mUrl;
	private String mBusinessName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msg_tab_activity);
		// initUI must run first because it sets mUrl, which initHead passes to the manager.
		initUI();
		initHead();
	}
	private void initHead(){
		SortNewsHeadManager headManager = new SortNewsHeadManager(this, mUrl);
		headManager.setManagerListener(onWebLoadListener);
		// The category list is requested with ResourceLoader.LOAD_NO_CACHE, while list requests in
		// makeItemManager use the manager's default start.
		headManager.startManager(ResourceLoader.LOAD_NO_CACHE);
	}

	private void initUI(){
		Intent intent = getIntent();
		mUrl = intent.getStringExtra("visiturl");
		mBusinessName = intent.getStringExtra("businessname");

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(mBusinessName);

		ImageButton closeBtn = (ImageButton) findViewById(R.id.go_home);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MesTabBarActivity.this.finish();
			}
		});

		mTabPageIndicator = (TabPageIndicator) findViewById(R.id.navi_bar);
		mAutoLoadListView = (AutoLoadListView) findViewById(R.id.news_list);
	}
	private AbstractWebLoadManager.OnWebLoadListener<NewsSortHeadCollection> onWebLoadListener = new AbstractWebLoadManager.OnWebLoadListener<NewsSortHeadCollection>() {

		@Override
		public void OnStart() {
			showDialog();
		}

		@Override
		public void OnCancel() {

		}

		@Override
		public void OnPaserComplete(NewsSortHeadCollection t) {
			dismissDialog();
			// Only status "0" builds the tabs; any other status, or no result, shows a toast and
			// builds none.
			if(t != null && "0".equals(t.getStatus())){
				headSetup(t.getItems());
			}else{
				showMsg("无数据");
			}
		}

		@Override
		public void OnError(String error) {
			dismissDialog();
			showMsg(error);
		}
	};
	protected void headSetup(List<NewsSortHeadItem> items){
		// Replaces the stored items so that later tab changes index into this list.
		headItems = items;
        String[] title = toTitles(items);
        mTabPageIndicator.setTitle(title);
        mTabPageIndicator.setOnTabChangeListener(new TabPageIndicator.OnTabChangeListener() {

			@Override
			public void tabChange(TabPageIndicator.TabView tabView) {
				// The tab index is used directly on headItems, so titles and items must stay in
				// the same order, as toTitles keeps them.
				NewsSortHeadItem item = headItems.get(tabView.getIndex());
				makeItemManager(item.getCMSID());
			}
        });
        // With no categories the tab row has no titles and no list request is made.
        if(items != null && !items.isEmpty()){
        	makeItemManager(headItems.get(0).getCMSID());
        }
	}
	//取各分类名称作为标签标题
	private String[] toTitles(List<NewsSortHeadItem> items){
		// An empty list gives an empty title array, and the order matches the items.
		int count = items.size();
		String[] strings = new String[count];
		for(int i = 0;i<count;i++){
			strings[i] = items.get(i).getName();
		}
		return strings;
	}
	protected void makeItemManager(String cmsid){
		// For example, cmsid "12" gives ".../searchCateNews/12/client/1/20/null", and the stored
		// value is what the adapter built for this response receives.
		mCurrentUrl = BASE_SORT_NEWS_URL.replace("***", cmsid);
		CommNewsManager manager = new CommNewsManager(this, mCurrentUrl);
        manager.setManagerListener(onLoadListListener);
        manager.startManager();
	}
	private void showMsg(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	private AbstractWebLoadManager.OnWebLoadListener<CommNewsCollection> onLoadListListener = new AbstractWebLoadManager.OnWebLoadListener<CommNewsCollection>() {

		@Override
		public void OnStart() {
            showDialog();
		}

		@Override
		public void OnCancel() {

		}

		@Override
		public void OnPaserComplete(CommNewsCollection t) {
			dismissDialog();
			// A null result leaves the previous list and adapter in place, with no message.
			if(t != null){
				loadAutoListData(t);
			}
		}

		@Override
		public void OnError(String error) {
			dismissDialog();
			showMsg(error);
		}
	};
	protected void loadAutoListData(CommNewsCollection t){
		// A new adapter replaces the old one on every load, so switching tabs drops the previous
		// category's rows.
		CommNewsAdapter adapter = new CommNewsAdapter(MesTabBarActivity.this, t.getItems(), this.mCurrentUrl);
		mAutoLoadListView.setAdapter(adapter);
		mAutoLoadListView.setVisibility(View.VISIBLE);
		adapter.setHasMoreData(t.isHasNext());
		mAutoLoadListView.setOnItemClickListener(listener);
	}
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
			CommNewsItem mesNewsItem = (CommNewsItem) parent.getAdapter().getItem(position);
			// The item's ID goes under "categoryid", the same key the other lists use when opening
			// the details screen.
			String categoryid = mesNewsItem.getID();
			Intent intent = new Intent(MesTabBarActivity.this, MesDetailsActivity.class);
			intent.putExtra("categoryid", categoryid);
			startActivity(intent);
		}

	};


}
