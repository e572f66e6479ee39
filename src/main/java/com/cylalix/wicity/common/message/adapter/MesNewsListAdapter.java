/*
 * Supplies the rows of a paged message list using the shared msg_list_item layout. The child
 * string picks the form of each row: "0" shows the title with the summary beneath it, and any
 * other value, including null from the four-argument constructor, shows only the name, centred in
 * a 60 px row. computeUrl puts the page number into the URL template, loadMoreItem parses a reply
 * and sets the has-more flag, and getView builds each row once and caches it in a weak map keyed
 * by position.
 */
package com.cylalix.wicity.common.message.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class MesNewsListAdapter extends AbstractAutoLoadAdapter<MesNewsItem> {

	private LayoutInflater mInflater;
	private boolean  mShowFlag;
	private String   mUrl;
	/**
	 * Cache of finished rows by position; the reusable view passed to getView is not used.
	 */
	private WeakHashMap<Integer, View> map = new WeakHashMap<Integer, View>();
	/**
	 * Only the exact string "0" selects the title-and-summary form.
	 */
	private String			child;
	public MesNewsListAdapter(Context context, List<MesNewsItem> dataSet, String url, boolean show) {
		super(context, dataSet);
		mInflater = LayoutInflater.from(context);
		mShowFlag = show;
		mUrl = url;
	}
	
	public MesNewsListAdapter(Context context, List<MesNewsItem> dataSet, String url, boolean show,String child) {
		super(context, dataSet);
		mInflater = LayoutInflater.from(context);
		mShowFlag = show;
		mUrl = url;
		this.child = child;
	}

	@Override
	public String computeUrl(int size) {
		int pageIndex=size / 20+ 1;
		setAppCountPerPage(20);
 		// Every "****" becomes the page number: 0 items give page 1, 20 give page 2.
 		return mUrl.replace("****", pageIndex+"");
	}

	@Override
	public List<MesNewsItem> loadMoreItem(String string) {
		MesNewsList resultList = NewsWebManager.paserNewsList(string);
		List<MesNewsItem> mesNewsItem = new ArrayList<MesNewsItem>();
		if (resultList != null){
			// The flag changes only when parsing succeeds; otherwise an empty list is returned and
			// the flag keeps its value.
			setHasMoreData(resultList.isHasNext());
			mesNewsItem = resultList.getMesNewsItem();
		}
		return mesNewsItem;
	}
	

	@SuppressWarnings("static-access")
	@Override
	public View getView(int position, View view, ViewGroup container) {
		final MesNewsItem item = getItem(position);
		NewsItemUI ui;
		view = map.get(position);
		// Content is bound only when the row is first built; later calls for the position reuse it
		// unchanged.
		if (view == null) {
			view = mInflater.inflate(R.layout.msg_list_item, null);
			ui = new NewsItemUI();
			ui.item_pic = (WebImageView) view.findViewById(R.id.pic_iv);
			ui.item_title = (TextView) view.findViewById(R.id.title_tv);
			ui.item_time = (TextView) view.findViewById(R.id.time_tv);

			view.setTag(ui);

			ui = (NewsItemUI) view.getTag();
			
			// Only getIconUrl decides whether the image is hidden, even in the non-"0" form where
			// the image itself comes from getIcon.
			if (StringUtil.isNullOrEmpty(item.getIconUrl())) {
				ui.item_pic.setVisibility(ui.item_pic.GONE);
			} else {
				if("0".equals(child)){ 
				          ui.item_pic.setURLAsync(item.getIconUrl());
				}else{
				          ui.item_pic.setURLAsync(item.getIcon());
				}
			}
			
			String mytext = "";
	        if("0".equals(child)){
	        	 mytext = item.getTitle();
	        	 // In this form the time line holds the summary, not a time.
	        	 ui.item_time.setText(item.getSummary());
	        }else{
	        	 mytext = item.getName();
	        	 ui.item_time.setVisibility(View.GONE);
	        	 // The height is in pixels; centring keeps the lone name in the middle once the
	        	 // time line is GONE.
	        	 ui.item_title.setHeight(60);
	        	 ui.item_title.setGravity(Gravity.CENTER_VERTICAL);
	        }
			ui.item_title.setText(mytext);
			
			map.put(position, view);
		}
		return view;
	}
	

	/**
	 * Holder for the row's three child views, stored as the row's tag.
	 */
	class NewsItemUI {
		WebImageView item_pic;
		TextView item_title;
		TextView item_time;
	}
	
	private String replaceTrim(String str) {
		if (str.indexOf(" ") != -1) {
			return str.replaceAll(" ", "");
		} 
		return str;
	}

}
