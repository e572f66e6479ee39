/*
 * Static queries that read the plug-in layout under Coreapi's directory straight from the file
 * system, plus a recursive delete.
 */
package com.cylalix.wicity.core.api;

import java.io.File;

/** Queries on installed plug-ins. */
public class Utility {

	/** A plug-in is installed when its directory holds app_dex.jar. */
	public static boolean isAppInstalled(String appid) {
		return new File(Coreapi.getDexDirectory() + File.separator + appid, "app_dex.jar").isFile();
	}

	/** The name of the single file in &lt;appid&gt;/ver as a number, 0 when missing or not a number. */
	public static int getAppVersion(String appid) {
		File[] files = new File(Coreapi.getDexDirectory() + File.separator + appid, "ver").listFiles();
		if (files == null || files.length == 0) {
			return 0;
		}
		try {
			// listFiles returns entries in no set order, so the ver directory must hold exactly
			// one file for this to be stable.
			return Integer.parseInt(files[0].getName());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Depth-first, because a non-empty directory cannot be deleted. The result reflects only the
	 * top directory's delete; failures on children are not reported.
	 */
	public static boolean deleteDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteDir(f);
			}
		}
		return dir.delete();
	}
}
