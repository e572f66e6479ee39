/*
 * Callbacks a list screen uses to follow connectivity changes and to show or hide its loading and
 * retry views.
 */
package com.cylalix.wicity.core.views;

public interface ListViewStateListener {
	
	public void onNetworkStateChange(boolean available);
	
	public void showLoadingView();
	
	public void hideLoadingView();
	
	public void showRetryView();
	
	public void hideRetryView();
	
}
