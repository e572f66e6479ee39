/*
 * Thin static pass-throughs to Environment for the external storage state and root directory.
 */
package com.cylalix.wicity.core;

import java.io.File;

import android.os.Environment;

public class StorageUtil {

	public static String getExternalStorageState() {
		return Environment.getExternalStorageState();
	}

	public static File getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory();
	}
}
