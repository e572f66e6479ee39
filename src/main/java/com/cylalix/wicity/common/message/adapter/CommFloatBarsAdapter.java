/*
 * Supplies the rows of a paged notice list. computeUrl builds the request address for the next
 * page from the number of items already loaded. loadMoreItem parses the server reply into items
 * and records whether another page exists. getView turns each item into a row. Each row is built
 * once per position and kept in a weak map keyed by position, so the view that the list offers for
 * reuse is ignored.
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
 * 公告adapter
 */
public class CommFloatBarsAdapter extends AbstractAutoLoadAdapter<CommNewsItem> {
	private LayoutInflater mInflater;

	/**
	 * Template URL given to the constructor; only the part before "client/" is reused when page
	 * addresses are built.
	 */
	private String url;
	
	public CommFloatBarsAdapter(Context context, List<CommNewsItem> dataSet, String URL) {
		super(context, dataSet);
		url = URL;
		mInflater = LayoutInflater.from(context);
	}

	// 使用weakhashmap对已经显示的视图做缓冲。
	WeakHashMap<Integer, View> map = new WeakHashMap<Integer, View>();

	@Override
	public String computeUrl(int size) {
		String result = url;
		// The URL must contain "client/"; otherwise indexOf returns -1 and substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		result = result.substring(0, result.indexOf("client/"));
		// The next page is one past the pages already loaded: 45 items at 20 per page gives 45 /
		// 20 + 1 = 3.
		int pageIndex=size / getAppCountPerPage() + 1;
		int PageSize=getAppCountPerPage();
		// The last two path segments are fixed literals, so every request ends in "/null/0".
		String mtype="null";
		int indexOrder=0;
		
        StringBuilder strbui = new StringBuilder();
        strbui.append(result);
        strbui.append("client/");
        strbui.append(pageIndex);
        strbui.append("/");
        strbui.append(PageSize);
        strbui.append("/");
        strbui.append(mtype);
        strbui.append("/");
        strbui.append(indexOrder);
		return strbui.toString();
	}

	@Override
	public List<CommNewsItem> loadMoreItem(String html) {
		CommNewsCollection commNewsColletion = CommNewsManager
				.parseNewsColletion(html);
		List<CommNewsItem> commNewsItems = new ArrayList<CommNewsItem>();
		if (commNewsColletion != null) {
			// The has-more flag changes only when parsing returns a collection; on a null result
			// an empty list comes back and the flag keeps its old value.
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
		// The incoming reusable view is overwritten by the cached row for this position, or null
		// if none exists yet.
		view = map.get(position);
		// Content is bound only when the row is first built; later calls for the same position
		// return the cached row as it is.
		if (view == null) {
			view = mInflater.inflate(R.layout.msg_list_item, null);
			ui = new NewsItemUI();
			ui.item_pic = (WebImageView) view.findViewById(R.id.pic_iv);
			ui.item_title = (TextView) view.findViewById(R.id.title_tv);
			ui.item_time = (TextView) view.findViewById(R.id.time_tv);

			view.setTag(ui);

			ui = (NewsItemUI) view.getTag();
			// Without a small icon URL the image is set to GONE, so the title and time take its
			// space.
			if (StringUtil.isNullOrEmpty(newsitem.getClientSmallIconURL())) {
				ui.item_pic.setVisibility(ui.item_pic.GONE);
			} else {
				ui.item_pic.setURLAsync(newsitem.getClientSmallIconURL());
			}
			
			ui.item_title.setText(newsitem.getProgName());
			ui.item_time.setSingleLine(true);
			ui.item_time.setText(newsitem.getEnterTime());
			// Stored only after binding, so the cache holds finished rows.
			map.put(position, view);
		}
		return view;
	}

	
	private String replaceTrim(String str) {
		// 去掉字符串中的空格
		if (str.indexOf(" ") != -1) {
			return str.replaceAll(" ", "");
		} else {
			return str;
		}

	}

	/**
	 * Holder for the row's three child views, attached to the row as its tag.
	 */
	class NewsItemUI {
		WebImageView item_pic;
		TextView item_title;
		TextView item_time;
	}

}
