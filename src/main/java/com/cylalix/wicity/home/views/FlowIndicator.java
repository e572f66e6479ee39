package com.cylalix.wicity.home.views;

import android.view.View;

public interface FlowIndicator {
	public void setWorkspace(Workspace workspace);

	public void onScreenChanged(View v, int pos);

	public void onWorkspaceScrollChanged(int curPos, int view_width,
			int first_view_left, int last_view_right);

}
