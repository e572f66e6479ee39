/*
 * Asks the system connectivity service whether the device has a connected network.
 */
package com.cylalix.wicity.common.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class Helpers {

	private Helpers() {
	}

	/** True when there is an active network that is connected. */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service is treated as no network rather than throwing.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
