/*
 * Lists IPageView pages: each position's view is the page's own view, and its title for
 * TitleProvider is the page's pageName.
 */
package com.cylalix.wicity.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cylalix.wicity.home.views.IPageView;
import com.cylalix.wicity.home.views.TitleProvider;

import java.util.List;

public class IPageAdapter extends ArrayAdapter<IPageView> implements TitleProvider {

	public IPageAdapter(Context context, List<IPageView> objects) {
		super(context, 0, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The passed convertView is ignored, so each page always supplies its own view.
		IPageView pageView = getItem(position);
		return pageView.pageView();
	}

	@Override
	public String getTitle(int position) {
		IPageView iPageView = getItem(position);
		return iPageView.pageName();
	}
}
