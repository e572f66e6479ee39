/*
 * Adds a title source and a way to read the shown position to the flow indicator.
 */
package com.cylalix.wicity.home.views;

/**
 * Flow indicator that shows the title of each screen.
 */
public interface ITitleFlowIndicator extends FlowIndicator {

	void setTitleProvider(TitleProvider provider);

	int getCurrentPosition();
}
