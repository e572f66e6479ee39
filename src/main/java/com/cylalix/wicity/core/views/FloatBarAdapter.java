/*
 * Turns an array of strings into rows for a list or spinner. Each row is a new centered TextView
 * with the text set to 16sp through TYUiHelper and a fixed dark-blue colour.
 */
package com.cylalix.wicity.core.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cylalix.wicity.core.TYColorHelper;
import com.cylalix.wicity.core.TYUiHelper;

public class FloatBarAdapter extends ArrayAdapter<String> {
	private Context mContext;
	
	public FloatBarAdapter(Context context, String[] list) {
		// Passing 0 as the layout resource works because getView builds its own TextView and never
		// inflates a layout.
		super(context, 0, list);
		mContext = context;
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String item = getItem(position);
		
		// A new TextView is created on every call, and convertView is not reused.
		TextView title_tv = new TextView(mContext);
		TYUiHelper.styleText(title_tv, "16sp");
		title_tv.setTextColor(TYColorHelper.parseColor("#ff0a3959"));
		title_tv.setGravity(Gravity.CENTER);
		
		title_tv.setText(item);
		
		return title_tv;
	}

}
