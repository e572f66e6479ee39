/*
 * A page's view to display, plus the name shown for it.
 */
package com.cylalix.wicity.home.views;

import android.view.View;

public interface IPageView {

	View pageView();

	String pageName();
}
