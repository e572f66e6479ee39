/*
 * Declares the callbacks a host activity forwards to a plug-in, mirroring the Activity methods of
 * the same names. getLauncherView supplies the plug-in's content, and every other method lets the
 * plug-in act before the host does.
 */
package com.cylalix.wicity.core.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * A plug-in's entry class, loaded from its dex by LauncherActivity and created with its no-arg
 * constructor. The host offers it every activity callback first: a boolean "handled" result of
 * false, or a null object, lets the platform act; the menu/search checks return true to allow.
 */
public interface Launcher {
	/**
	 * Builds the plug-in's content from the host activity and the Bundle the host passes in with
	 * it.
	 */
	View getLauncherView(Activity activity, Bundle para);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onApplyThemeResource(Resources.Theme theme, int resid, boolean first);

	void onChildTitleChanged(Activity childActivity, CharSequence title);

	void onConfigurationChanged(Configuration newConfig);

	void onContentChanged();

	boolean onContextItemSelected(MenuItem item);

	void onContextMenuClosed(Menu menu);

	void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);

	CharSequence onCreateDescription();

	/**
	 * Returning null lets the host fall back to the platform's dialog handling.
	 */
	Dialog onCreateDialog(int id);

	boolean onCreateOptionsMenu(Menu menu);

	boolean onCreatePanelMenu(int featureId, Menu menu);

	View onCreatePanelView(int featureId);

	/**
	 * As in Activity, drawing into outBitmap through canvas and returning true supplies the
	 * thumbnail.
	 */
	boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas);

	/**
	 * Lets the plug-in create views by tag name during inflation; null leaves inflation to the
	 * platform.
	 */
	View onCreateView(String name, Context context, AttributeSet attrs);

	void onDestroy();

	/**
	 * Returning true consumes the key; false lets the host pass it on to the platform's own
	 * handling.
	 */
	boolean onKeyDown(int keyCode, KeyEvent event);

	boolean onKeyLongPress(int keyCode, KeyEvent event);

	boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event);

	boolean onKeyUp(int keyCode, KeyEvent event);

	void onLowMemory();

	boolean onMenuItemSelected(int featureId, MenuItem item);

	boolean onMenuOpened(int featureId, Menu menu);

	void onNewIntent(Intent intent);

	boolean onOptionsItemSelected(MenuItem item);

	void onOptionsMenuClosed(Menu menu);

	void onPanelClosed(int featureId, Menu menu);

	void onPause();

	void onPostCreate(Bundle savedInstanceState);

	void onPostResume();

	void onPrepareDialog(int id, Dialog dialog);

	boolean onPrepareOptionsMenu(Menu menu);

	boolean onPreparePanel(int featureId, View view, Menu menu);

	void onRestart();

	void onRestoreInstanceState(Bundle savedInstanceState);

	void onResume();

	/**
	 * Mirrors the Activity method: the object is meant to survive a configuration change.
	 */
	Object onRetainNonConfigurationInstance();

	void onSaveInstanceState(Bundle outState);

	/**
	 * Returning false keeps the search UI from opening.
	 */
	boolean onSearchRequested();

	void onStart();

	void onStop();

	void onTitleChanged(CharSequence title, int color);

	/**
	 * Returning true consumes the touch; false lets the host handle it.
	 */
	boolean onTouchEvent(MotionEvent event);

	boolean onTrackballEvent(MotionEvent event);

	void onUserInteraction();

	void onUserLeaveHint();

	void onWindowAttributesChanged(WindowManager.LayoutParams params);

	/**
	 * Called when the host window gains or loses focus.
	 */
	void onWindowFocusChanged(boolean hasFocus);
}
