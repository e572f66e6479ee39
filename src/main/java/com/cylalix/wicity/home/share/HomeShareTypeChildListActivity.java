/*
 * Shows the entries of one share category. onCreate builds a paged url template from the
 * "FatherId" extra, with a "****" page token. init loads page 1 through TypeChildShareManager
 * without cache, and the listener then fills an AutoLoadListView with a TypeShareAdapter. The
 * adapter builds later page urls from the same template and parses further pages from the JSON
 * "items" array. Tapping a row opens an SMS composer prefilled with that entry's message.
 */
package com.cylalix.wicity.home.share;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cylalix.wicity.R;
import com.cylalix.wicity.WicityBaseCommenActivity;
import com.cylalix.wicity.core.DataUtils;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager;
import com.cylalix.wicity.core.net.ResourceLoader;
import com.cylalix.wicity.core.views.AbstractAutoLoadAdapter;
import com.cylalix.wicity.core.views.AutoLoadListView;
import com.cylalix.wicity.core.views.WebImageView;
import com.cylalix.wicity.home.share.bean.ChannelListModel;
import com.cylalix.wicity.home.share.bean.TypeShare;
import com.cylalix.wicity.home.share.manager.TypeChildShareManager;
import com.cylalix.wicity.home.sns.ToolHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeShareTypeChildListActivity extends WicityBaseCommenActivity
{
	private AutoLoadListView mAutoLoadListView;
	private TextView mTitleTextView;
    
    String[] mStrings;
    String[] mpkid;
    private String url;
    LayoutInflater mInflater;
    
    List<ChannelListModel> result;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题 
		setContentView(R.layout.home_share_child);
		
        TextView tv = (TextView) findViewById(R.id.title);
        tv.setText("客户端推荐");
		ImageButton closeBtn = (ImageButton) findViewById(R.id.go_home);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        
        // A missing extra leaves fatherid null, and StringBuilder appends that as the text "null"
        // inside the url.
        String fatherid = getIntent().getStringExtra("FatherId");
        url = new StringBuilder()
    	.append("http://203.0.113.10/flyCityClientTest/services/getCeContent/").append(fatherid)
    	.append("?page=****&count=20").toString();
          
        init();
        
        
	}
	
	private void init() {
		
		mInflater = LayoutInflater.from(this);
		
		mAutoLoadListView = (AutoLoadListView) findViewById(R.id.news_list1);
		
	    // Only the first request replaces the token with "1". The template itself stays in url so
	    // the adapter can build later pages from it.
	    TypeChildShareManager shareManager = new TypeChildShareManager(this, url.replace("****", "1"), null);
		shareManager.setManagerListener(shareOnLoaderListener);
		shareManager.startManager(ResourceLoader.LOAD_NO_CACHE);

	}


	private void setupView(List<TypeShare> shares){
		
		TypeShareAdapter adapter = new TypeShareAdapter(this, shares, url);
		mAutoLoadListView.setAdapter(adapter);
		mAutoLoadListView.setOnItemClickListener(mItemClickListener);
	}
	
	/**
	 * The progress dialog shown in OnStart is dismissed on both error and completion. A null or
	 * empty first page only shows a toast, so the list then never gets an adapter.
	 */
	private AbstractWebLoadManager.OnWebLoadListener<List<TypeShare>> shareOnLoaderListener = new AbstractWebLoadManager.OnWebLoadListener<List<TypeShare>>() {
		
		@Override
		public void OnStart() {
			 showDialog();
		}
		
		@Override
		public void OnError(String error) {
			dismissDialog();
            ToolHelper.showToast(getBaseContext(), error);
		}
		
		@Override
		public void OnCancel() {
			
		}
		
		@Override
		public void OnPaserComplete(List<TypeShare> result) {
			dismissDialog();
			if (result == null || result.size() == 0) {
				ToolHelper.showToast(getBaseContext(), "没有数据");
			} else {
				setupView(result);;
			}
		}
	};

	
	/**
	 * Supplies the page url and the JSON parser used for further pages. It also keeps one inflated
	 * row per position.
	 */
	public class TypeShareAdapter extends AbstractAutoLoadAdapter<TypeShare>
	{
		private LayoutInflater mInflater;  
		private String url;
		
		/**
		 * Rows are cached by position instead of reusing convertView, so each position is inflated
		 * and bound only while its entry is in the map. Because the keys are weak, an entry can be
		 * dropped, and that row is then inflated again.
		 */
		private WeakHashMap<Integer, View> mWeakHashMap = new WeakHashMap<Integer, View>();
	    boolean mShowFlag;
		public TypeShareAdapter(Context context, List<TypeShare> list, String url) {
			super(context, list);
			mInflater = LayoutInflater.from(context);
			this.url = url;
		}
		
		@Override
		public String computeUrl(int totalItemCount) {
			// Pages are 1-based and counted from items already loaded, 20 a page as the url asks:
			// 40 loaded items request page 40/20+1 = 3.
			return url.replace("****", String.valueOf(totalItemCount/getAppCountPerPage()+1));
		}

		@Override
		public int getAppCountPerPage() {
			return 20;
		}

		/**
		 * A body that can't be read as JSON, or has no "items" array, still ends in a list. Any
		 * null from parsing is turned into an empty list, so the caller never gets null.
		 */
		@Override
		public List<TypeShare> loadMoreItem(String json) {
			List<TypeShare> list = null;
			
			JSONObject jRoot = DataUtils.stringToJsonObject(json);
			JSONArray array = jRoot == null ? null : jRoot.optJSONArray("items");
			list = TypeChildShareManager.paserJSONArray(array);
			if (list == null) {
				list = new ArrayList<TypeShare>();
			}
			return list;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ItemViewGroup itemViewGroup = null;
			TypeShare shareListItem = getItem(position);

			View itemView = mWeakHashMap.get(position);
			if(itemView == null)
			{
				itemView = mInflater.inflate(R.layout.home_share_item, null);
				
				itemViewGroup = new ItemViewGroup();
				itemViewGroup.share_name = (TextView) itemView.findViewById(R.id.ent_title_tv1);
			    itemViewGroup.share_content = (TextView) itemView.findViewById(R.id.ent_date_tv1); 
			    itemViewGroup.share_editdate = (TextView) itemView.findViewById(R.id.ent_duration_tv2); 
			    itemViewGroup.share_image = (WebImageView) itemView.findViewById(R.id.home_share_image);
			   
		
			   
			    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			    // editdate holds seconds since the epoch and is multiplied by 1000 to get the
			    // milliseconds the formatter expects; "1300000000" becomes 1300000000000. Text
			    // that isn't a number throws NumberFormatException here.
			    String editDate = sf.format(Long.parseLong(shareListItem.getEditdate()) * 1000);
	               
			   
			    itemViewGroup.share_name.setText(shareListItem.getTitle());
			    // The content carries escape sequences as literal backslash text. Each "\\r",
			    // "\\n" and "\\t" pair is turned into the real control character before the HTML
			    // is parsed.
			    itemViewGroup.share_content.setText(Html.fromHtml((shareListItem.getContent()).replace("\\r", "\r").replace("\\n", "\n").replace("\\t", "\t")));
			    itemViewGroup.share_editdate.setText(editDate);
			    
			    // Without an image url, the image view is left as inflated.
			    if(shareListItem.getImgurl() != null)
				{
					itemViewGroup.share_image.setURLAsync(shareListItem.getImgurl());
				}
			    
				mWeakHashMap.put(position, itemView);
			}
			return itemView;
		}
		
	    private final class ItemViewGroup
	    {
	    	TextView share_name;
	    	TextView share_content;
	    	TextView share_editdate;
	    	WebImageView share_image;
	    }
		
	}
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			TypeShare send = (TypeShare) parent.getAdapter().getItem(position);
			// The smsto: uri has no recipient, so the composer opens with only the body filled in.
			Uri uri = Uri.parse("smsto:");
			android.content.Intent it = new android.content.Intent(
					android.content.Intent.ACTION_SENDTO, uri);
			it.putExtra("sms_body", send.getMessage());
			startActivity(it);
		}
	};
	
}
