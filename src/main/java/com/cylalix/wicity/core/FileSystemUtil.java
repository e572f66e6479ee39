/*
 * Formats byte counts for display.
 */
package com.cylalix.wicity.core;

import java.text.DecimalFormat;

public class FileSystemUtil {

	/** A size in bytes as B, KB, MB or GB with up to two decimals, e.g. 1536 -> "1.5KB". */
	public static String formatFileSize2(long size) {
		// The pattern drops trailing zeros, so 1048576 gives "1MB", 1500 gives "1.46KB" and 1023
		// gives "1023B".
		DecimalFormat df = new DecimalFormat("#.##");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}
}
