package com.cylalix.wicity.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cylalix.wicity.home.bean.Channel;
import com.cylalix.wicity.home.views.PageView;
import com.cylalix.wicity.home.views.TitleProvider;

import java.util.List;

/**
 * One business grid page per channel, titled with the channel name.
 */
public class PageViewAdapter extends ArrayAdapter<Channel> implements TitleProvider {

	public PageViewAdapter(Context context, List<Channel> channels) {
		super(context, 0, channels);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PageView page = new PageView(getContext());
		page.setPageView(getItem(position));
		return page;
	}

	@Override
	public String getTitle(int position) {
		return getItem(position).getChannelname();
	}
}
