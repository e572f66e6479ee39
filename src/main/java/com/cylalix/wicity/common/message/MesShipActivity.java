/*
 * Loads a single paged list from the "visiturl" extra and opens the details screen for a tapped
 * row. onCreate sets the title, checks the URL and starts a NewsWebManager. Its callbacks manage
 * the progress dialog, fill the list through setupView and report an empty or failed load with a
 * toast. There is no drill-down: every row goes straight to MesDetailsActivity by its news id.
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
import com.cylalix.wicity.common.message.adapter.MesShipListAdapter;
import com.cylalix.wicity.common.message.bean.MesNewsItem;
import com.cylalix.wicity.common.message.bean.MesNewsList;
import com.cylalix.wicity.common.message.manager.NewsWebManager;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager;
import com.cylalix.wicity.core.views.AutoLoadListView;

public class MesShipActivity extends WicityBaseCommenActivity {
    private TextView wicity_title;
    private String businessname = "";
    private String url = "";
    private AutoLoadListView mAutoLoadListView;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.msg_list_activity);
	    
	    Intent intent = getIntent();
	    businessname = intent.getStringExtra("businessname");
	    // A missing or empty name falls back to the app name for the title bar.
	    if(businessname == null || "".equals(businessname)) {
	    	businessname = getText(R.string.app_name).toString();
	    }
        initContent();
        
        url = intent.getStringExtra("visiturl");
        if (url == null || "".equals(url)) {
    		Toast.makeText(MesShipActivity.this, getText(R.string.msg_no_data), Toast.LENGTH_SHORT).show();
    		// With no URL the activity stays open, showing only the title and an empty list.
    		return;
    	} 
    	
        // "****" is replaced with "1" for this first request only; the field keeps the
        // placeholder, and the adapter receives that form.
        startLoadNewsManager(url.replace("****", "1"));
    }
    
    private void initContent() {
	    wicity_title = (TextView) findViewById(R.id.title);
	    wicity_title.setText(businessname);
	    ImageButton closeBtn = (ImageButton) findViewById(R.id.go_home);
	    closeBtn.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
	    		MesShipActivity.this.finish();
    		}
    	});
	    
	    mAutoLoadListView = (AutoLoadListView) findViewById(R.id.news_list);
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
			// The dialog closes before either branch, so a null result and an empty list both end
			// with the dialog gone and a toast shown.
			dismissDialog();
			if(t==null){
				Toast.makeText(MesShipActivity.this, getText(R.string.msg_no_data), Toast.LENGTH_SHORT).show();
			}else{
				setupView(t);
				if (t.getCount() == 0) {
					Toast.makeText(MesShipActivity.this, getText(R.string.msg_no_data), Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void OnError(String error) {
			Toast.makeText(MesShipActivity.this, error, Toast.LENGTH_SHORT).show();
			dismissDialog();
		}
    };
    
    private void setupView(MesNewsList t) {
    	// The level type is fixed at "0", the same value the tree list uses for its bottom level.
    	MesShipListAdapter adapter = new MesShipListAdapter(MesShipActivity.this, t.getMesNewsItem(), url, true, "0");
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
			// The news id travels under the "categoryid" key, the same key the other lists use
			// when opening the details screen.
			String categoryid = mesNewsItem.getNewsId();
	    	Intent intent = new Intent(MesShipActivity.this, MesDetailsActivity.class);
	    	intent.putExtra("categoryid", categoryid);
		    startActivity(intent);
		}
    	
    };
    
    
}
