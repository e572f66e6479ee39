/*
 * Changes download rows only through the ContentResolver, so the provider's notifications follow
 * every call. When a row is set to pending, the provider also kicks DownloadService. Each method
 * works on ids under Downloads.CONTENT_URI and nothing is held between calls.
 */
package com.cylalix.wicity.common.download;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

/**
 * The page's actions on download rows. A row put back to pending (start, retry) is taken up again
 * by the engine through the provider; a deleted or paused row stops its running transfer.
 */
public final class DownloadManager {

	private DownloadManager() {
	}

	/** Removes the row and its file, running or done. */
	public static void deleteFromDownloadsAndFile(ContentResolver cr, long id) {
		Uri row = ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
		// The file goes first because its path is read from the row's _data, which is gone once
		// the row is deleted.
		deleteFile(cr, row);
		cr.delete(row, null, null);
	}

	/** Resumes a paused row. */
	public static void startDownload(ContentResolver cr, long id) {
		ContentValues v = new ContentValues();
		v.put("control", Downloads.CONTROL_RUN);
		// Setting status to pending is what makes the provider start the engine again; the engine
		// resumes from the bytes already in the file.
		v.put("status", Downloads.STATUS_PENDING);
		cr.update(ContentUris.withAppendedId(Downloads.CONTENT_URI, id), v, null, null);
	}

	/** Pauses a row; its transfer stops and keeps the part it has. */
	public static void pauseDownload(ContentResolver cr, long id) {
		ContentValues v = new ContentValues();
		v.put("control", Downloads.CONTROL_PAUSED);
		// The running transfer sees CONTROL_PAUSED at its next progress check and stops, keeping
		// its part file.
		v.put("status", Downloads.STATUS_RUNNING_PAUSED);
		cr.update(ContentUris.withAppendedId(Downloads.CONTENT_URI, id), v, null, null);
	}

	/** Cancels every row that is not completed, as a single cancel does. */
	public static void cancelAllDownloads(ContentResolver cr) {
		for (long id : ids(cr, false)) {
			deleteFromDownloadsAndFile(cr, id);
		}
	}

	/** Removes every completed row (success or failure) from the list; the files stay. */
	public static void clearAllDownloads(ContentResolver cr) {
		for (long id : ids(cr, true)) {
			cr.delete(ContentUris.withAppendedId(Downloads.CONTENT_URI, id), null, null);
		}
	}

	/** Puts a failed row back to pending from the start. */
	public static void retryDownload(ContentResolver cr, long id) {
		Uri row = ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
		// The part file is removed so the engine sends no Range request for stale bytes and starts
		// from zero.
		deleteFile(cr, row);
		ContentValues v = new ContentValues();
		v.put("control", Downloads.CONTROL_RUN);
		v.put("current_bytes", 0);
		v.put("total_bytes", -1);
		v.put("status", Downloads.STATUS_PENDING);
		cr.update(row, v, null, null);
	}

	/**
	 * Collects ids whose completed state equals the flag; the array is sized for all rows and
	 * trimmed, so with 5 rows of which 2 are completed, asking for completed returns those 2 ids.
	 */
	private static long[] ids(ContentResolver cr, boolean completed) {
		Cursor c = cr.query(Downloads.CONTENT_URI, new String[] { "_id", "status" }, null, null, null);
		long[] ids = new long[c.getCount()];
		int n = 0;
		while (c.moveToNext()) {
			if (Downloads.isStatusCompleted(c.getInt(1)) == completed) {
				ids[n++] = c.getLong(0);
			}
		}
		c.close();
		long[] out = new long[n];
		System.arraycopy(ids, 0, out, 0, n);
		return out;
	}

	private static void deleteFile(ContentResolver cr, Uri row) {
		Cursor c = cr.query(row, new String[] { "_data" }, null, null, null);
		if (c != null) {
			// A row with no file yet has a null _data, and nothing is deleted.
			if (c.moveToFirst() && c.getString(0) != null) {
				new File(c.getString(0)).delete();
			}
			c.close();
		}
	}
}
