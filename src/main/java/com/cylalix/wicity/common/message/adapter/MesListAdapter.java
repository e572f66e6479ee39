/*
 * Supplies the rows of a paged message list whose look depends on the child string. With "0", a
 * row shows an icon from getIconUrl, the title and a "时间: " time line. With any other value,
 * including null from the four-argument constructor, a row shows the icon from getIcon and the
 * name alone. computeUrl puts the page number into the URL template, loadMoreItem parses a reply
 * and sets the has-more flag, and getView builds each row once and caches it by position in a weak
 * map.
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

public class MesListAdapter extends AbstractAutoLoadAdapter<MesNewsItem> {

    private LayoutInflater mInflater;
    private boolean		   mShowFlag = true;
    /**
     * URL template in which each "****" is replaced by the page number.
     */
    private String		   mUrl;
	/**
	 * Cache of finished rows keyed by list position; the reusable view passed to getView is not
	 * used.
	 */
	private WeakHashMap<Integer, View> map = new WeakHashMap<Integer, View>();
	/**
	 * Selects the row style; only the exact string "0" picks the title-and-time form.
	 */
	private String			child;
    public MesListAdapter(Context context, List<MesNewsItem> dataSet, String url,boolean show) {
        super(context, dataSet);
        mInflater = LayoutInflater.from(context);
        mUrl = url;
        mShowFlag = show;
    }
    
    public MesListAdapter(Context context, List<MesNewsItem> dataSet, String url,boolean show,String child) {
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

        // String.replace swaps every "****" for the page: 0 items give page 1, 40 give page 3. A
        // template without the marker yields the same URL for every page.
        return mUrl.replace("****", pageIndex + "");
    }

    @Override
    public List<MesNewsItem> loadMoreItem(String string) {
		MesNewsList resultList = NewsWebManager.paserNewsList(string);
		List<MesNewsItem> mesNewsItem = new ArrayList<MesNewsItem>();
		if (resultList != null){
			// The flag changes only when parsing succeeds; a null result returns an empty list and
			// leaves the flag as it was.
			setHasMoreData(resultList.isHasNext());
			mesNewsItem = resultList.getMesNewsItem();
		}
		return mesNewsItem;
	}
    
    /**
     * Holder for the row's child views, set as the row's tag.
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
		// cached row unchanged.
		if (view == null) {
			view = mInflater.inflate(R.layout.msg_officer_list_item, null);
			newsItem.pic_iv = (WebImageView) view.findViewById(R.id.pic_iv);
			newsItem.pic_next = (ImageView) view.findViewById(R.id.imgNext);
			newsItem.title_tv = (TextView) view.findViewById(R.id.title_tv);
			newsItem.time_tv = (TextView) view.findViewById(R.id.time_tv);
			    
			view.setTag(newsItem);

			NewsItem ui = (NewsItem) view.getTag();
			// The icon is hidden only when both icon fields are empty; otherwise the field
			// matching the mode is loaded.
			if(StringUtil.isNullOrEmpty(item.getIconUrl()) && StringUtil.isNullOrEmpty(item.getIcon())){
				ui.pic_iv.setVisibility(ui.pic_iv.GONE);
			} else {
				if("0".equals(child)){ 
					ui.pic_iv.setURLAsync(item.getIconUrl());
				}else{
					ui.pic_iv.setURLAsync(item.getIcon());
				}
				// FIT_XY stretches the image to fill the view's bounds without keeping its aspect
				// ratio.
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
	        	 // setHeight takes pixels, so the name-only row is 60 px tall whatever the screen
	        	 // density, with the time line gone.
	        	 ui.title_tv.setHeight(60);
	         }
	         ui.title_tv.setText(mytext);
			map.put(position, view);
		}
		return view;
	}
	

}
