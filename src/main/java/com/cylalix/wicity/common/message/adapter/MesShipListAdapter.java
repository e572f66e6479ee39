/*
 * Supplies the rows of a paged list of ship messages built from the msg_officer_ship_list_item
 * layout. The child string picks the form of each row: "0" shows an icon from getIconUrl, the
 * title and a "时间: " time line, while any other value, including null from the four-argument
 * constructor, shows the icon from getIcon and the name alone. computeUrl writes the page number
 * into the URL template, loadMoreItem parses a reply and updates the has-more flag, and getView
 * builds each row once and keeps it in a weak map keyed by position.
 */
package com.cylalix.wicity.common.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalix.wicity.R;
import com.cylalix.wicity.common.message.bean.MesNewsItem;
import com.cylalix.wicity.common.message.bean.MesNewsList;
import com.cylalix.wicity.common.message.manager.NewsWebManager;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.views.AbstractAutoLoadAdapter;
import com.cylalix.wicity.core.views.WebImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class MesShipListAdapter extends AbstractAutoLoadAdapter<MesNewsItem> {

    private LayoutInflater mInflater;
    private boolean		   mShowFlag = true;
    /**
     * URL template; each "****" in it is replaced by the page number.
     */
    private String		   mUrl;
	/**
	 * Cache of finished rows by position; the reusable view handed to getView is not used.
	 */
	private WeakHashMap<Integer, View> map = new WeakHashMap<Integer, View>();
	/**
	 * Only the exact string "0" selects the title-and-time form.
	 */
	private String			child;
    public MesShipListAdapter(Context context, List<MesNewsItem> dataSet, String url,boolean show) {
        super(context, dataSet);
        mInflater = LayoutInflater.from(context);
        mUrl = url;
        mShowFlag = show;
    }
    
    public MesShipListAdapter(Context context, List<MesNewsItem> dataSet, String url,boolean show,String child) {
        super(context, dataSet);
        mInflater = LayoutInflater.from(context);
        mUrl = url;
        mShowFlag = show;
        this.child = child;
    }

    @Override
    public String computeUrl(int size) {
        int pageIndex = size / 20 + 1;
        setAppCountPerPage(20);

        // String.replace substitutes every "****": 0 loaded items give page 1, 40 give page 3. A
        // template without the marker yields one URL for all pages.
        return mUrl.replace("****", pageIndex + "");
    }

    @Override
    public List<MesNewsItem> loadMoreItem(String string) {
		MesNewsList resultList = NewsWebManager.paserNewsList(string);
		List<MesNewsItem> mesNewsItem = new ArrayList<MesNewsItem>();
		if (resultList != null){
			// The flag changes only when parsing succeeds; a null result returns an empty list and
			// leaves the flag unchanged.
			setHasMoreData(resultList.isHasNext());
			mesNewsItem = resultList.getMesNewsItem();
		}
		return mesNewsItem;
	}
    
    /**
     * Holder for the row's child views, attached as the row's tag.
     */
    static final class NewsItem {
        WebImageView pic_iv;
        ImageView pic_next;
        TextView  title_tv;
        TextView  time_tv;
    }

	@Override
	public View getView(int position, View view, ViewGroup container) {
		final MesNewsItem item = getItem(position);
		final NewsItem newsItem = new NewsItem();
		view = map.get(position);
		// Content is bound only on first build; later calls for the same position return the
		// cached row as it is.
		if (view == null) {
			view = mInflater.inflate(R.layout.msg_officer_ship_list_item, null);
			newsItem.pic_iv = (WebImageView) view.findViewById(R.id.pic_iv);
			newsItem.pic_next = (ImageView) view.findViewById(R.id.imgNext);
			newsItem.title_tv = (TextView) view.findViewById(R.id.title_tv);
			newsItem.time_tv = (TextView) view.findViewById(R.id.time_tv);
			    
			view.setTag(newsItem);

			NewsItem ui = (NewsItem) view.getTag();
			// The icon is hidden only if both icon fields are empty; otherwise the field for the
			// current form is loaded, even if that particular field is empty.
			if(StringUtil.isNullOrEmpty(item.getIconUrl()) && StringUtil.isNullOrEmpty(item.getIcon())){
				ui.pic_iv.setVisibility(ui.pic_iv.GONE);
			} else {
				if("0".equals(child)){ 
					ui.pic_iv.setURLAsync(item.getIconUrl());
				}else{
					ui.pic_iv.setURLAsync(item.getIcon());
				}
				// FIT_XY stretches the image to the view's bounds, ignoring its aspect ratio.
				ui.pic_iv.setScaleType(ImageView.ScaleType.FIT_XY);
			}
	         
			                  
	         String mytext = "";
	         if("0".equals(child)){
	        	 // The title-and-time form hides the "next" arrow image.
	        	 ui.pic_next.setVisibility(View.GONE);
	        	 mytext = item.getTitle();
	        	 ui.time_tv.setText("时间: "+item.getEntertime());
	         }else{
	        	 mytext = item.getName();
	        	 ui.time_tv.setVisibility(View.GONE);
	        	 // The height is in pixels, so the name-only row is 60 px tall once the time line
	        	 // is GONE.
	        	 ui.title_tv.setHeight(60);
	         }
	         ui.title_tv.setText(mytext);
			map.put(position, view);
		}
		return view;
	}
	

}
