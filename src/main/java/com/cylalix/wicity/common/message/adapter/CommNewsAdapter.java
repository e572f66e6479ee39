/*
 * Supplies the rows of a paged news or notice list. computeUrl rewrites the page number and page
 * size in the given URL, using a fixed page size of 20. loadMoreItem parses a reply and sets the
 * has-more flag. getView builds each row once per position and caches it in a weak map. The
 * optional show flag decides whether item icons are loaded. The second text line shows the item's
 * summary, and falls back to the title or the entry time when the summary is missing.
 */
package com.cylalix.wicity.common.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylalix.wicity.R;
import com.cylalix.wicity.common.message.bean.CommNewsCollection;
import com.cylalix.wicity.common.message.bean.CommNewsItem;
import com.cylalix.wicity.common.message.manager.CommNewsManager;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.views.AbstractAutoLoadAdapter;
import com.cylalix.wicity.core.views.WebImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 *新闻公告通用adapter
 */
public class CommNewsAdapter extends AbstractAutoLoadAdapter<CommNewsItem> {
	private LayoutInflater mInflater;
	private String url;
	/**
	 * When false, icons are hidden even for items that have an icon URL; the three-argument
	 * constructor leaves it true.
	 */
	private boolean show =  true;
	public CommNewsAdapter(Context context, List<CommNewsItem> dataSet, String URL) {
		
		super(context, dataSet);
		url = URL;
		mInflater = LayoutInflater.from(context);
	}
	
	public CommNewsAdapter(Context context, List<CommNewsItem> dataSet, String URL,boolean show) {
		
		super(context, dataSet);
		url = URL;
		mInflater = LayoutInflater.from(context);
		this.show = show;
	}

	/**
	 * Cache of finished rows keyed by list position; the reusable view passed to getView is
	 * ignored in favour of it.
	 */
	WeakHashMap<Integer, View> map = new WeakHashMap<Integer, View>();

	@Override
	public String computeUrl(int size) {
		String result = url;
		// The URL must contain "client/", or substring(0, -1) throws.
		result = result.substring(0, result.indexOf("client/"));
		// The page size is fixed at 20 and also pushed to the base class, so 40 loaded items give
		// page 40 / 20 + 1 = 3.
		int pageIndex=size / 20+ 1;
		setAppCountPerPage(20);
		int PageSize=getAppCountPerPage();
		
        StringBuilder strbui = new StringBuilder();
        strbui.append(result);
        strbui.append("client/");
        strbui.append(pageIndex);
        strbui.append("/");
        strbui.append(PageSize);
        // Appends the original URL's last path segment with its slash. A template ending
        // "client/1/20/abc" becomes prefix + "client/3/20/abc" for 40 loaded items; any segments
        // between the page size and the last one are dropped.
        strbui.append(url.substring(url.lastIndexOf("/")));
		return strbui.toString();
	}

	@Override
	public List<CommNewsItem> loadMoreItem(String html) {
		CommNewsCollection commNewsColletion = CommNewsManager.parseNewsColletion(html);
		List<CommNewsItem> commNewsItems = new ArrayList<CommNewsItem>();
		if (commNewsColletion != null) {
			// The flag changes only when parsing returns a collection; otherwise an empty list is
			// returned and the flag keeps its value.
			setHasMoreData(commNewsColletion.isHasNext());
			commNewsItems = commNewsColletion.getItems();
		}
		return commNewsItems;
	}

	@SuppressWarnings("static-access")
	@Override
	public View getView(int position, View view, ViewGroup container) {
		NewsItemUI ui;
		final CommNewsItem newsitem = getItem(position);
		
		view = map.get(position);
		// Content is bound only when the row is first built; later calls for this position return
		// the cached row unchanged.
		if (view == null) {
			view = mInflater.inflate(R.layout.msg_list_item, null);
			ui = new NewsItemUI();
			ui.item_pic = (WebImageView) view.findViewById(R.id.pic_iv);
			ui.item_title = (TextView) view.findViewById(R.id.title_tv);
			ui.item_time = (TextView) view.findViewById(R.id.time_tv);
			
			view.setTag(ui);

			ui = (NewsItemUI) view.getTag();
			if (StringUtil.isNullOrEmpty(newsitem.getClientSmallIconURL())) {
				ui.item_pic.setVisibility(ui.item_pic.GONE);
			} else {
				if (show){
					ui.item_pic.setURLAsync(newsitem.getClientSmallIconURL());
				}
				else{
					ui.item_pic.setVisibility(ui.item_pic.GONE);
				}
			}
			
			ui.item_title.setText(newsitem.getProgName());
			// The second line shows the summary with every space removed, so "a b c" becomes
			// "abc"; an item without a summary shows its title there instead.
			if (!StringUtil.isNullOrEmpty(newsitem.getSummary())){
				ui.item_time.setText(replaceTrim(newsitem.getSummary()));
			}
			else{
				ui.item_time.setText(newsitem.getProgName());
			}
			// If that text, trimmed, is the literal word "null", the entry time replaces it.
			if (ui.item_time != null && ui.item_time.getText() != null) {
				String time = ui.item_time.getText().toString().trim();
				if (!StringUtil.isNullOrEmpty(time) && time.equals("null")) {
					ui.item_time.setText(newsitem.getEnterTime());
				}
			}
			map.put(position, view);
		}
		return view;
	}

	private String replaceTrim(String str) {
		if (str.indexOf(" ") != -1) {
			return str.replaceAll(" ", "");
		} 
		return str;
	}

	class NewsItemUI {
		WebImageView item_pic;
		TextView item_title;
		TextView item_time;
	}

}
