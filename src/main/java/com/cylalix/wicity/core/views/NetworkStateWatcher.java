/*
 * A single callback that reports whether the network is available.
 */
package com.cylalix.wicity.core.views;

public interface NetworkStateWatcher {
	/**
	 * 网络状态改变回调
	 */
	public void onNetworkStateChange(boolean available);
}
