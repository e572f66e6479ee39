/*
 * Popup view that shows a POI's title with search and route buttons, relaying clicks to an
 * OnNearbyListener. setPoiItem sets the title and rebinds both buttons, so the listener must be
 * set before either button is clicked.
 */
package com.cylalix.wicity.map.nearby;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mapabc.mapapi.core.PoiItem;
import com.cylalix.wicity.R;

public class NearbyPopupDialog extends FrameLayout {
	private Button searchBtn;
	private Button routeBtn;
	private TextView nameTv;
	private OnNearbyListener onNearbyListener;

	public interface OnNearbyListener {
		void searchEvent();
		void routeEvent(PoiItem poiItem);
	}

	public void setOnNearbyListener(OnNearbyListener onNearbyListener) {
		this.onNearbyListener = onNearbyListener;
	}

	public NearbyPopupDialog(Context context) {
		this(context, null);
	}

	public NearbyPopupDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflates into this frame, so the returned view is this layout itself.
		View view = inflate(context, R.layout.home_nearby_dialog, this);
		nameTv = (TextView) view.findViewById(R.id.name);
		searchBtn = (Button) view.findViewById(R.id.search);
		routeBtn = (Button) view.findViewById(R.id.route);
	}

	/**
	 * Each call replaces the click handlers; the route button reports the POI from the latest
	 * call.
	 */
	public void setPoiItem(final PoiItem poiItem) {
		String name = poiItem.getTitle();
		nameTv.setText(name);
		searchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onNearbyListener.searchEvent();
			}
		});
		routeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onNearbyListener.routeEvent(poiItem);
			}
		});

	}
}
