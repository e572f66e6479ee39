/*
 * Holds the constants for a download row and two range checks on its status code. The checks go by
 * hundreds, not by the named codes, so an unnamed code such as 201 or 599 is also judged by its
 * range.
 */
package com.cylalix.wicity.common.download;

import android.net.Uri;

/**
 * The download provider's contract: its URI and the status codes of a row (1xx pending or running,
 * 2xx success, 4xx/5xx failed), kept as the rows and the page read them.
 */
public final class Downloads {

	public static final Uri CONTENT_URI = Uri.parse("content://com.cylalix.wicity.downloads/download");

	public static final int STATUS_PENDING = 190;
	public static final int STATUS_RUNNING = 192;
	public static final int STATUS_RUNNING_PAUSED = 193;
	public static final int STATUS_SUCCESS = 200;
	public static final int STATUS_UNKNOWN_ERROR = 491;
	public static final int STATUS_FILE_ERROR = 492;
	public static final int STATUS_UNHANDLED_HTTP_CODE = 494;
	public static final int STATUS_HTTP_DATA_ERROR = 495;

	public static final int CONTROL_RUN = 0;
	public static final int CONTROL_PAUSED = 1;

	private Downloads() {
	}

	/**
	 * Only 2xx counts; the pending and running codes 190, 192 and 193 give false.
	 */
	public static boolean isStatusSuccess(int status) {
		return status >= 200 && status < 300;
	}

	/** Success or failure: the row is done and no transfer will run for it. */
	public static boolean isStatusCompleted(int status) {
		// Codes 190 to 193 fall below 200 and give false, while 491 to 495 fall in the failure
		// range and give true.
		return (status >= 200 && status < 300) || (status >= 400 && status < 600);
	}
}
