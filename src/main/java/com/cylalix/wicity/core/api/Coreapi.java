/*
 * Static holder of the plug-in directory. init must run before getDexDirectory, since sDexDir is
 * null until then.
 */
package com.cylalix.wicity.core.api;

import java.io.File;

import android.content.Context;

/**
 * Core settings of the plug-in host: the directory where plug-ins are installed, one sub-directory
 * per appid holding app_dex.jar and ver/&lt;version&gt;.
 */
public class Coreapi {

	private static File sDexDir;

	public static void init(Context context) {
		// getDir creates the private directory when it is missing; mkdirs repeats that step as a
		// second guard.
		sDexDir = context.getApplicationContext().getDir("dex", Context.MODE_PRIVATE);
		sDexDir.mkdirs();
	}

	public static String getDexDirectory() {
		return sDexDir.getAbsolutePath();
	}
}
