/* Stand-in for the map SDK's map screen base (outside library, not served): a plain Activity that keeps the map mode. */
package com.mapabc.mapapi.map;

import android.app.Activity;

public class MapActivity extends Activity {
	private int mapMode;

	/** Only stored; may be called before onCreate. */
	public void setMapMode(int mode) {
		mapMode = mode;
	}
}
