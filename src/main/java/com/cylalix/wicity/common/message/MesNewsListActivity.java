/*
 * Shows one level of a news category tree as a paged list and lets the user drill down through it.
 * onCreate builds the request URL in one of two ways: from a template chosen by the "child" extra,
 * with the city code and parent id filled in, or from the "visiturl" extra. It then hands the URL
 * to a NewsWebManager, whose callbacks feed setupView. Tapping a row opens either another instance
 * of this activity one level deeper or the details screen, passing the level type on as "child".
 * The child and url fields are shared by the URL setup, the adapter and the click handler.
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
import com.cylalix.wicity.common.message.adapter.MesNewsListAdapter;
import com.cylalix.wicity.common.message.bean.MesNewsItem;
import com.cylalix.wicity.common.message.bean.MesNewsList;
import com.cylalix.wicity.common.message.manager.NewsWebManager;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager;
import com.cylalix.wicity.core.manager.ConfigManager;
import com.cylalix.wicity.core.views.AutoLoadListView;

public class MesNewsListActivity extends WicityBaseCommenActivity {
    private TextView wicity_title;
    private String businessname = "";
    private String url = "";
    /**
     * Two placeholders: "!!!!" gets the city code in onCreate and "????" gets the parent id in
     * setUrl.
     */
    private String url_subset = MesUrl.sPORTAL+"/services/getNewsTreeList/!!!!?fatherid=????";
    /**
     * "????" takes the parent category id in setUrl, while "****" stays in the field and is only
     * replaced on the copy passed to the first load.
     */
    private String url_title = MesUrl.sCMS+"/sh_restJson/services/jsonsupport/searchCateNews/????/client/****/20/null";
    private String child = "";//当前分类类型：“10000”为有子分类，“0”为最底分类
    private String fldparentid = "";//当前分类的父节点，用于获取其子分类
    private String citycode = "";//城市编号
    private AutoLoadListView mAutoLoadListView;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.msg_list_activity);
        
        ConfigManager cm = new ConfigManager(this);
        citycode = cm.getSMECityCode();//获取城市编号
        url_subset = url_subset.replace("!!!!", citycode);
	    
		Intent intent = getIntent();
	    businessname = intent.getStringExtra("businessname");
	    if(businessname == null || "".equals(businessname)) {
	    	businessname = getText(R.string.app_name).toString();
	    }
		initContent();
		
		// 从Intent获取数据，判断请求页面
        fldparentid = intent.getStringExtra("categoryid");//获取父节点
        if (fldparentid != null && !"".equals(fldparentid)) {
        	// Several ids can arrive joined by "@@", so "5@@6" becomes "5,6" before it goes into
        	// the URL.
        	fldparentid = fldparentid.replace("@@", ",");//id中的“@@”换成“,”
        }
        url = intent.getStringExtra("visiturl");//获取url
	    child = intent.getStringExtra("child");//获取是否有子类
	    // A non-empty "child" extra means the URL comes from a template and overwrites any
	    // "visiturl" extra; without it, "visiturl" must be present.
	    if(child != null && !"".equals(child)) {//有：子类获取
	    	setUrl();//设置url
	    } else {//无：父类获取
	    	if (url == null || "".equals(url)) {
		    	Toast.makeText(MesNewsListActivity.this, getText(R.string.msg_no_data), Toast.LENGTH_SHORT).show();
		    	// Returning here skips the load, so only the title and an empty list are shown.
		    	return;
		    } 
	    }
		// Only the argument is substituted, so the url field keeps "****", and that form is what
		// setupView gives the adapter.
		startLoadNewsManager(url.replace("****", "1"));
    }
    
    private void initContent() {
	    wicity_title = (TextView) findViewById(R.id.title);
	    wicity_title.setText(businessname);

	    ImageButton closeBtn = (ImageButton) findViewById(R.id.go_home);
	    closeBtn.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
	    		MesNewsListActivity.this.finish();
    		}
    	});
	    
	    mAutoLoadListView = (AutoLoadListView) findViewById(R.id.news_list);
    }
    
    private void setUrl() {
    	// For example, with city code X and parent id "5,6", child "10000" gives a portal URL
    	// ending in getNewsTreeList/X?fatherid=5,6, and child "0" picks the CMS template instead.
    	if ("10000".equals(child)) {//父节点
    		url = url_subset;
    	} else if ("0".equals(child)) {//最底节点
    		url = url_title;
    	}
    	// Runs for both templates, so fldparentid must be non-null whenever child is set.
    	url = url.replace("????", fldparentid);
    }
    
    private void startLoadNewsManager(String url) {
    	NewsWebManager manager = new NewsWebManager(this, url);
	    manager.setManagerListener(mListener);
	    manager.startManager();
    }
    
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
			if (t == null) {
				Toast.makeText(MesNewsListActivity.this, getText(R.string.msg_no_data), Toast.LENGTH_SHORT).show();
			} else {
				// An empty result still gets an adapter, so the list is shown empty alongside the
				// toast.
				setupView(t);
				if (t.getCount() == 0) {
					Toast.makeText(MesNewsListActivity.this, getText(R.string.msg_no_data), Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void OnError(String error) {
			Toast.makeText(MesNewsListActivity.this, error, Toast.LENGTH_SHORT).show();
			dismissDialog();
		}
    };
    
    private void setupView(MesNewsList t) {
    	// The adapter receives the URL with "****" still in it and the level type, and
    	// setHasMoreData passes on whether the server reported more pages.
    	MesNewsListAdapter adapter = new MesNewsListAdapter(MesNewsListActivity.this, t.getMesNewsItem(), url, true, child);
	    mAutoLoadListView.setAdapter(adapter);
	    mAutoLoadListView.setVisibility(View.VISIBLE);
	    adapter.setHasMoreData(t.isHasNext());
	    
	    mAutoLoadListView.setOnItemClickListener(mItemClickListener);
    }
    
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			MesNewsItem mesNewsItem = (MesNewsItem) parent.getAdapter().getItem(position);
			String categoryid = "";
			String details_flag = "";
			Intent intent = null;
			// Three outcomes: in a bottom-level list ("0"), a childless item opens details by news
			// id; elsewhere, a childless item opens a bottom-level list by its cmd id with "0"; an
			// item with children opens the next tree level by its id with "10000".
			if ("0".equals(child) && !mesNewsItem.isHasSon()) {//如果是底节点
				categoryid = mesNewsItem.getNewsId();
				details_flag = "-1";
		    	intent = new Intent(MesNewsListActivity.this, MesDetailsActivity.class);
		    	intent.putExtra("categoryid", categoryid);
			} else if(!mesNewsItem.isHasSon()){//没有子节点，进入最底分类的新闻列表
				categoryid = mesNewsItem.getCmdId();
				details_flag = "0";
				intent = new Intent(MesNewsListActivity.this, MesNewsListActivity.class);
			}else {
				categoryid = mesNewsItem.getId();
				details_flag = "10000";
				intent = new Intent(MesNewsListActivity.this, MesNewsListActivity.class);
			}
		    // The flag becomes the next screen's "child" extra, which setUrl uses to pick the
		    // template, and the item name becomes its title.
		    intent.putExtra("categoryid", categoryid);
		    intent.putExtra("child", details_flag);
		    intent.putExtra("businessname", mesNewsItem.getName());
		    startActivity(intent);
		}
    };
}
