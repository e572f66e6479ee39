/*
 * Callback contract that lets an indicator follow a Workspace's current screen and scroll
 * position.
 */
package com.cylalix.wicity.home.views;

import android.view.View;

public interface FlowIndicator {
	public void setWorkspace(Workspace workspace);

	public void onScreenChanged(View v, int pos);

	public void onWorkspaceScrollChanged(int l, int t,
			int oldl, int oldt);

}
