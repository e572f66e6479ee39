/*
 * Shows government-information news in four tabs, each loading its own category list from the CMS
 * service, plus a keyword search within the current tab. Tab selection and search both turn a
 * category id from chengshiid into a URL and start a CommNewsManager. Results arrive through
 * onLoadListListener, which binds a fresh CommNewsAdapter to the list. The field part holds the
 * current tab index and is shared by the tab listener, the adapter setup and the search handler,
 * while mCurrentUrl holds the last URL requested. Tapping a news item opens MesDetailsActivity for
 * that item.
 */
package com.cylalix.wicity.app.zhengfuxinxi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.wicity.R;
import com.cylalix.wicity.WicityBaseCommenActivity;
import com.cylalix.wicity.common.message.MesDetailsActivity;
import com.cylalix.wicity.common.message.MesUrl;
import com.cylalix.wicity.common.message.adapter.CommNewsAdapter;
import com.cylalix.wicity.common.message.bean.CommNewsCollection;
import com.cylalix.wicity.common.message.bean.CommNewsItem;
import com.cylalix.wicity.common.message.bean.NewsSortHeadItem;
import com.cylalix.wicity.common.message.manager.CommNewsManager;
import com.cylalix.wicity.common.views.TabPageIndicator;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager.OnWebLoadListener;
import com.cylalix.wicity.core.views.AutoLoadListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ZWXXBarActivity extends WicityBaseCommenActivity implements
		OnClickListener {
	private AutoLoadListView mAutoLoadListView; // 主的listview
	private TabPageIndicator mTabPageIndicator;// 标题栏view
	private String mCurrentUrl; // 当前访问的url
	private String mUrl;
	private String mBusinessName;
	LinearLayout s_lay;
	private EditText s_name;// 搜索
	private List<NewsSortHeadItem> headItems = new ArrayList<NewsSortHeadItem>();

	/**
	 * chengshiname, chengshiid and chengshishow are parallel arrays indexed by tab position, so
	 * all three must keep the same length and order.
	 */
	private String[] chengshiname = { "政务公开", "城市名片", "领导之窗", "便民公告" };

	/**
	 * An entry may list several comma-separated ids, and it is substituted into the URL unchanged;
	 * for example, tab 1 puts "55617,55619,55618,55620" in place of "***".
	 */
	private String[] chengshiid = { "55621", "55617,55619,55618,55620", "204",
			"55755" };
	/**
	 * This flag is passed to CommNewsAdapter as its last argument for the tab being shown; only
	 * index 2 is true.
	 */
	private boolean[] chengshishow = { false, false, true, false };// 每个模块的显示效果
	/**
	 * Starts at 0 to match the first tab, which headSetup loads before any tab change.
	 */
	private int part = 0;

	/**
	 * The trailing "null" is the same keyword the search uses when the field is empty, so an empty
	 * search requests the same URL as a tab load.
	 */
	final String BASE_SORT_NEWS_URL = MesUrl.sCMS
			+ "/sh_restJson/services/jsonsupport/searchCateNews/***/client/1/20/null";

	final String BASE_SORT_NEWS_URL_S = MesUrl.sCMS
			+ "/sh_restJson/services/jsonsupport/searchCateNews/***/client/1/20/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msg_zhengwuxx_activity);
		initUI();
		// Must follow initUI, which looks up the mTabPageIndicator and s_lay used here.
		headSetup();
	}

	/**
	* 初始化View控件
	*/
	private void initUI() {
		Intent inte = getIntent();
		mUrl = inte.getStringExtra("visiturl");
		mBusinessName = inte.getStringExtra("businessname");
		((TextView) findViewById(R.id.title)).setText("政务信息");
		ImageButton closeBtn = (ImageButton) findViewById(R.id.go_home);
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTabPageIndicator = (TabPageIndicator) findViewById(R.id.navi_bar);
		mAutoLoadListView = (AutoLoadListView) findViewById(R.id.news_list);
		s_name = (EditText) findViewById(R.id.s_name);
		s_lay = (LinearLayout) findViewById(R.id.s_lay);
	}

	/**
	* 添加标题栏内容
	*/
	protected void headSetup() {
		String[] title = chengshiname;
		mTabPageIndicator.setTitle(title);
		// 设置每次切换分页的响应事件
		mTabPageIndicator
				.setOnTabChangeListener(new TabPageIndicator.OnTabChangeListener() {
					@Override
					public void tabChange(TabPageIndicator.TabView tabView) {
						makeItemManager(chengshiid[tabView.getIndex()]);
						part = tabView.getIndex();
						// Tab 2 hides the search bar, so a search is never started from it.
						if (part == 2)
							s_lay.setVisibility(View.GONE);
						else
							s_lay.setVisibility(View.VISIBLE);
					}
				});
		if (title != null)
			makeItemManager(chengshiid[0]);
	}

	/**
	* 按分类id加载新闻列表
	*/
	protected void makeItemManager(String cmsid) {
		mCurrentUrl = BASE_SORT_NEWS_URL.replace("***", cmsid);

		CommNewsManager manager = new CommNewsManager(ZWXXBarActivity.this,
				mCurrentUrl);
		manager.setManagerListener(onLoadListListener);
		manager.startManager();
	}

	private void showMsg(String msg) {
		Toast.makeText(ZWXXBarActivity.this, msg, Toast.LENGTH_LONG).show();
	}

	// 加载数据
	private OnWebLoadListener<CommNewsCollection> onLoadListListener = new OnWebLoadListener<CommNewsCollection>() {

		@Override
		public void OnStart() {
			showDialog();
		}

		@Override
		public void OnPaserComplete(CommNewsCollection t) {
			dismissDialog();
			// A null result leaves the list showing whatever was bound before.
			if (t != null)
				loadAutoListData(t);
		}

		@Override
		public void OnError(String error) {
			dismissDialog();
			showMsg(error);
		}

		@Override
		public void OnCancel() {
		}
	};

	/**
	* 加载数据
	* 
	* @param t
	*/
	protected void loadAutoListData(CommNewsCollection t) {
		// A new adapter replaces the previous one on every load. It takes the current URL and the
		// display flag of the tab in part, and whether more pages exist comes from the
		// collection's isHasNext.
		CommNewsAdapter adapter = new CommNewsAdapter(ZWXXBarActivity.this,
				t.getItems(), mCurrentUrl, chengshishow[part]);
		mAutoLoadListView.setAdapter(adapter);
		mAutoLoadListView.setVisibility(View.VISIBLE);
		adapter.setHasMoreData(t.isHasNext());
		mAutoLoadListView.setOnItemClickListener(listener);
	}

	/** 设置listitem的点击事件 */
	private OnItemClickListener listener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The item is taken from the adapter so that position maps to the bound data; its ID
			// is sent as the "categoryid" extra.
			CommNewsItem mesNewsItem = (CommNewsItem) parent
					.getAdapter().getItem(position);
			String categoryid = mesNewsItem.getID();
			Intent intent = new Intent(ZWXXBarActivity.this,
					MesDetailsActivity.class);
			intent.putExtra("categoryid", categoryid);
			startActivity(intent);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zhfu_ok:
			if (s_name.getText() != null) {
				String keyword = s_name.getText().toString().trim();
				// An empty keyword becomes the literal "null". Otherwise it is UTF-8 URL-encoded
				// before being appended, so "a b" becomes "a+b".
				if (StringUtil.isNullOrEmpty(keyword))
					keyword = "null";
				else {
					try {
						keyword = URLEncoder.encode(keyword, "utf-8");
					} catch (UnsupportedEncodingException e) {
						keyword = "null";
						e.printStackTrace();
					}
				}
				// Storing the search URL in mCurrentUrl means the adapter built on completion
				// receives it instead of the tab URL.
				mCurrentUrl = BASE_SORT_NEWS_URL_S.replace("***",
						chengshiid[part])
						+ keyword;

				CommNewsManager manager = new CommNewsManager(
						ZWXXBarActivity.this,
						BASE_SORT_NEWS_URL_S.replace("***", chengshiid[part])
								+ keyword);
				manager.setManagerListener(onLoadListListener);
				manager.startManager();
			}
			break;
		default:
			break;
		}
	}

}
