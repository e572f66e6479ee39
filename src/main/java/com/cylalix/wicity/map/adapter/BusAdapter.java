/*
 * Adapts a list of BusModel entries to rows of a list view, each row showing the model's tag,
 * overview and length text. getView inflates a row layout once and caches its three text views in
 * a ViewHolder stored as the row's tag, so recycled rows skip the lookups. Counts and item lookups
 * go through ArrayAdapter, while getView reads the same list reference kept in items.
 */
package com.cylalix.wicity.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cylalix.wicity.R;
import com.cylalix.wicity.map.bean.BusModel;

import java.util.List;

public class BusAdapter extends ArrayAdapter<BusModel> {
	private LayoutInflater mInflater;
	/**
	 * Same list passed to super; getView indexes it directly, so its positions must match the
	 * adapter's count.
	 */
	List<BusModel> items = null;

	public BusAdapter(Context context, int textViewResourceId,
			List<BusModel> items) {
		super(context, textViewResourceId, items);
		this.mInflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public BusModel getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		BusModel item = items.get(position);
		if (convertView == null) {
			// Inflated without a parent so the list view attaches it; the holder is built only for
			// new rows, never for recycled ones.
			convertView = mInflater.inflate(
					R.layout.znjt_navresult_bus_list_items, null);
			ViewHolder view = new ViewHolder();
			view.ItemTags = (TextView) convertView.findViewById(R.id.ItemTag);
			view.ItemTitles = (TextView) convertView
					.findViewById(R.id.ItemTitle);
			view.ItemTimes = (TextView) convertView.findViewById(R.id.ItemTime);
			convertView.setTag(view);
		}
		// Every row reaching this line, new or recycled, carries a ViewHolder tag.
		ViewHolder view = (ViewHolder) convertView.getTag();
		view.ItemTags.setText(item.getmTag());
		view.ItemTitles.setText(item.getmOverview());
		view.ItemTimes.setText(item.getmLenght());

		return convertView;
	}

	class ViewHolder {
		TextView ItemTags;
		TextView ItemTitles;
		TextView ItemTimes;
	}

}
