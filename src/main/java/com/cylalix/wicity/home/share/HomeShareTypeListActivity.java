/*
 * Shows share categories and entries from a single type-list request. init adds a header row
 * holding a title, a close button and a recommend image, then starts TypeShareManager without
 * cache. The listener sets a TypeShareAdapter on the list. Items whose fatherid is "0" appear as
 * category rows, and their button opens HomeShareTypeChildListActivity for that id. Other items
 * appear as entry rows. Tapping an entry row or the header image opens an SMS composer with
 * prepared text. The list has no further pages: the adapter returns no page url, and the list
 * marks it as having no more data.
 */
package com.cylalix.wicity.home.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalix.wicity.R;
import com.cylalix.wicity.WicityBaseCommenActivity;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.impl.AbstractWebLoadManager;
import com.cylalix.wicity.core.manager.ConfigManager;
import com.cylalix.wicity.core.net.ResourceLoader;
import com.cylalix.wicity.core.views.AbstractAutoLoadAdapter;
import com.cylalix.wicity.core.views.AutoLoadListView;
import com.cylalix.wicity.core.views.WebImageView;
import com.cylalix.wicity.home.share.bean.ChannelListModel;
import com.cylalix.wicity.home.share.bean.TypeShare;
import com.cylalix.wicity.home.share.manager.TypeShareManager;
import com.cylalix.wicity.home.sns.ToolHelper;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.WeakHashMap;

public class HomeShareTypeListActivity extends WicityBaseCommenActivity
{
	private Context context;
	private AutoLoadListView mAutoLoadListView;
    
    String[] mStrings;
    String[] mpkid;
    private String url;
    private String downUrl; 
    LayoutInflater mInflater;
    
    List<ChannelListModel> result;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题 
		setContentView(R.layout.home_share);
		
        // downUrl may be absent here. The header image's click handler fills it in when it is
        // first needed.
        downUrl = getIntent().getStringExtra("downUrl");
        url = new StringBuilder()
    	.append("http://203.0.113.10/flyCityClientTest/services/getCeTypeList/310000").toString();
          
        init();
	}
	
	private void init() {
		
		mInflater = LayoutInflater.from(this);
		
		// The header is inflated on its own and added to the list, so the title and close button
		// scroll with the rows and shift every row position by one.
		View v = mInflater.inflate(R.layout.home_share_head, null);
		TextView title = (TextView) v.findViewById(R.id.title);
		title.setText("客户端推荐");
		
		ImageButton  closeBtn = (ImageButton) v.findViewById(R.id.go_home);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
		
		mAutoLoadListView = (AutoLoadListView) findViewById(R.id.news_list1);
		mAutoLoadListView.addHeaderView(v);
		
	    TypeShareManager shareManager = new TypeShareManager(this, url, null);
		shareManager.setManagerListener(shareOnLoaderListener);
		shareManager.startManager(ResourceLoader.LOAD_NO_CACHE);

		ImageView imageAndroid = (ImageView)v.findViewById(R.id.share_recommend_image);
		imageAndroid.setClickable(true);
		imageAndroid.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The download url is chosen in order: the intent extra, then the url stored in
				// ConfigManager, then a fixed address. The chosen value is kept in the field, so
				// later taps skip these lookups.
				if(StringUtil.isNullOrWhitespaces(downUrl)) {
					ConfigManager configManager = ConfigManager.getInstance();
					downUrl = configManager.getDownloadUrl();
				}
				
				if(StringUtil.isNullOrWhitespaces(downUrl)) {
					downUrl = "http://wap.cityclient.example";
				}
				
				// The url is appended directly after the fixed message text, with nothing between
				// them.
				String str = "我正在使用上海无线城市客户端，你也赶快前往下载一个吧！" + downUrl;
				android.net.Uri uri = android.net.Uri.parse("smsto:"); 
				android.content.Intent it = new android.content.Intent( 
						android.content.Intent.ACTION_SENDTO , uri); 
				it.putExtra("sms_body", str); 
				startActivity(it);				
			}
		});
		
		
	}

	
	private void setupView(List<TypeShare> shares){
		
		TypeShareAdapter adapter = new TypeShareAdapter(this, shares, url);
		mAutoLoadListView.setAdapter(adapter);
		// Paging is switched off right after the adapter is set. This adapter's computeUrl and
		// loadMoreItem both return null.
		adapter.setHasMoreData(false);
		mAutoLoadListView.setOnItemClickListener(mItemClickListener);
	}
	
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
		
		// A null or empty result shows the no-data string resource and sets no adapter.
		@Override
		public void OnPaserComplete(List<TypeShare> result) {
			
			dismissDialog();
			if (result == null || result.size() == 0) {
				ToolHelper.showToast(getBaseContext(), R.string.com_net_no_data);
			} else {
				setupView(result);;
			}
		}
	};

	
	/**
	 * Builds two kinds of rows from the single loaded list and caches each inflated row by
	 * position.
	 */
	class TypeShareAdapter extends AbstractAutoLoadAdapter<TypeShare>
	{
		private LayoutInflater mInflater;  
		private String url;
		
		private WeakHashMap<Integer, View> mWeakHashMap = new WeakHashMap<Integer, View>();
	    boolean mShowFlag;
		public TypeShareAdapter(Context context, List<TypeShare> list, String url) {
			super(context, list);
			mInflater = LayoutInflater.from(context);
			this.url = url;
		}
		
		/**
		 * Both paging hooks return null because everything arrives in the first request.
		 */
		@Override
		public String computeUrl(int totalItemCount) {
			return null;
		}

		@Override
		public List<TypeShare> loadMoreItem(String json) {
			return null;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ItemViewGroup itemViewGroup = null;
			final TypeShare shareListItem = getItem(position);

			// Once a row is cached, it is returned as is. Its category or entry layout is fixed
			// the first time that position is built.
			View itemView = mWeakHashMap.get(position);
			if(itemView == null)
			{
				// A fatherid of "0" marks a category row. It shows only the name and a button that
				// leads to that category's entries.
				if(shareListItem.getFatherid().equals("0"))
				{
					itemView = mInflater.inflate(R.layout.home_share_item1, null);
					itemViewGroup = new ItemViewGroup();
					itemViewGroup.share_name = (TextView) itemView.findViewById(R.id.ent_title_tv2);
					itemViewGroup.share_name.setText(shareListItem.getName());
					itemViewGroup.share_name.setClickable(false);
					itemViewGroup.shareButton=(Button) itemView.findViewById(R.id.sharebutton);
	
					itemViewGroup.shareButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent itTypeChildList = new Intent(HomeShareTypeListActivity.this, HomeShareTypeChildListActivity.class);
							// The category's own id becomes the FatherId extra that the child list
							// puts into its request url.
							itTypeChildList.putExtra("FatherId", shareListItem.getId());
							HomeShareTypeListActivity.this.startActivity(itTypeChildList);
		
						}
					});

				}
				else
				{
					itemView = mInflater.inflate(R.layout.home_share_item, null);
					
					itemViewGroup = new ItemViewGroup();
					itemViewGroup.share_name = (TextView) itemView.findViewById(R.id.ent_title_tv1);
				    itemViewGroup.share_content = (TextView) itemView.findViewById(R.id.ent_date_tv1); 
				    itemViewGroup.share_editdate = (TextView) itemView.findViewById(R.id.ent_duration_tv2); 
				    itemViewGroup.share_image = (WebImageView) itemView.findViewById(R.id.home_share_image);
				   
				    // Both dates are seconds since the epoch, turned into milliseconds for the
				    // formatter. Either one not being a number throws here.
				    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
				    String createDate = sf.format(Long.parseLong(shareListItem.getCreatedate()) * 1000);
				    String editDate = sf.format(Long.parseLong(shareListItem.getEditdate()) * 1000);
		               
				    itemViewGroup.share_name.setText(shareListItem.getTitle());
				    // Unlike the child list, content goes to Html.fromHtml without turning escaped
				    // "\\n"-style text into control characters.
				    itemViewGroup.share_content.setText(Html.fromHtml(shareListItem.getContent()));
				    itemViewGroup.share_editdate.setText(editDate);
				    
				    if(shareListItem.getImgurl() != null)
					{
						itemViewGroup.share_image.setURLAsync(shareListItem.getImgurl());
					}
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
	    	
	    	Button shareButton;
	    	
	    }
	}
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			// Because of the header view, parent.getAdapter() is the list's wrapping adapter, and
			// position counts the header too. Tapping the header yields null, which returns early.
			TypeShare send = (TypeShare) parent.getAdapter().getItem(position);
			if (send == null) return;
			Uri uri = Uri.parse("smsto:");
			android.content.Intent it = new android.content.Intent(
					android.content.Intent.ACTION_SENDTO, uri);
			it.putExtra("sms_body", send.getMessage());
			startActivity(it);
		}
	};
	
}
