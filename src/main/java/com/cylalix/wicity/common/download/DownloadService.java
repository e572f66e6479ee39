/*
 * Runs downloads with one worker thread per row. kick finds rows that are pending or running with
 * control run and starts a thread for each id not already in RUNNING, a set shared by all threads
 * of the process. transfer reads the row, makes the request, records file and sizes, then copies
 * the body while progress writes back the bytes and checks the row's control. It ends by setting
 * success and broadcasting to DownloadReceiver, or by writing an error status through finish.
 */
package com.cylalix.wicity.common.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.cylalix.wicity.core.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * The download engine: every pending row (status 190/192, control run) without a live transfer gets
 * one worker thread that fetches its uri over HTTP into external storage, going on from the part a
 * paused row has in its file. A row shown to the user (visibility 0) keeps a status-bar notification
 * while it transfers. The provider starts it when a row becomes pending, the receiver on network up
 * or wake-up through this service.
 */
public class DownloadService extends Service {

	private static final String TAG = DownloadService.class.getSimpleName();
	/**
	 * Ids with a live worker in this process, guarded by locking on the set itself and cleared in
	 * the worker's finally, so a failed transfer can be picked up by a later kick.
	 */
	private static final Set<Long> RUNNING = new HashSet<Long>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		kick(this);
		// Not sticky: the rows themselves hold the work, and the next kick picks them up.
		return START_NOT_STICKY;
	}

	/** Starts a transfer for each pending row that has none. */
	public static void kick(Context context) {
		// The threads keep the application context so they do not hold on to a calling activity.
		final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Running rows are included so one left running by a process that died gets a new worker;
		// the RUNNING check prevents a second worker for a row that is live.
		Cursor c = app.getContentResolver().query(Downloads.CONTENT_URI, new String[] { "_id" },
				"(status=? OR status=?) AND control=?", new String[] { String.valueOf(Downloads.STATUS_PENDING),
						String.valueOf(Downloads.STATUS_RUNNING), String.valueOf(Downloads.CONTROL_RUN) }, null);
		if (c == null) {
			return;
		}
		while (c.moveToNext()) {
			final long id = c.getLong(0);
			synchronized (RUNNING) {
				// add returns false for an id already present, which is how a repeated kick skips
				// a row still transferring.
				if (!RUNNING.add(id)) {
					continue;
				}
			}
			new Thread("download-" + id) {
				@Override
				public void run() {
					try {
						transfer(app, id);
					} finally {
						synchronized (RUNNING) {
							RUNNING.remove(id);
						}
					}
				}
			}.start();
		}
		c.close();
	}

	private static void transfer(Context context, long id) {
		ContentResolver cr = context.getContentResolver();
		Uri row = ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
		Cursor c = cr.query(row, new String[] { "uri", "hint", "is_plugin", "app_id", "_data", "title", "visibility" }, null, null, null);
		if (c == null || !c.moveToFirst()) {
			if (c != null) {
				c.close();
			}
			return;
		}
		String link = c.getString(0);
		String hint = c.getString(1);
		int plugin = c.getInt(2);
		String appId = c.getString(3);
		File file = c.getString(4) == null ? null : new File(c.getString(4));
		String title = c.getString(5);
		// Only visibility 0 gets a notification; a null visibility counts as hidden.
		boolean shown = !c.isNull(6) && c.getInt(6) == 0;
		c.close();

		ContentValues v = new ContentValues();
		// The bytes already on disk decide where to resume: a 4000-byte part file asks for
		// "bytes=4000-".
		long from = file != null && file.exists() ? file.length() : 0;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(link).openConnection();
			if (from > 0) {
				conn.setRequestProperty("Range", "bytes=" + from + "-");
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				// A 4xx or 5xx code is stored as the row's status itself; any other code that is
				// neither 200 nor 206 becomes STATUS_UNHANDLED_HTTP_CODE.
				finish(cr, row, code >= 400 && code < 600 ? code : Downloads.STATUS_UNHANDLED_HTTP_CODE);
				return;
			}
			String type = conn.getContentType();
			long total = conn.getContentLength();
			if (code == HttpURLConnection.HTTP_PARTIAL) {
				// For 206 the length counts only the rest, so with 4000 bytes on disk and 6000
				// sent the total is 10000; an unknown length stays -1.
				total = total < 0 ? -1 : from + total;
			} else {
				// A 200 carries the whole file, so the part is dropped and a fresh name is built
				// from hint with the characters \ / : * ? " < > | replaced by "_", plus an
				// extension; a null hint becomes "null".
				from = 0;
				file = new File(new File(StorageUtil.getExternalStorageDirectory(), "wicity/download"),
						String.valueOf(hint).replaceAll("[\\\\/:*?\"<>|]", "_") + extension(link, type));
			}
			file.getParentFile().mkdirs();
			v.put("status", Downloads.STATUS_RUNNING);
			v.put("_data", file.getAbsolutePath());
			v.put("mimetype", type);
			v.put("total_bytes", total);
			v.put("current_bytes", from);
			// Written before reading the body so the list shows the file, type and size while
			// bytes arrive.
			cr.update(row, v, null, null);

			InputStream in = conn.getInputStream();
			OutputStream out;
			try {
				// Appends only when resuming; otherwise an old file of that name is overwritten.
				out = new FileOutputStream(file, from > 0);
			} catch (IOException e) {
				in.close();
				finish(cr, row, Downloads.STATUS_FILE_ERROR);
				return;
			}
			long done = from;
			long lastReport = 0;
			byte[] buf = new byte[8192];
			try {
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					done += n;
					long now = System.currentTimeMillis();
					// Progress is written at most every 500 ms; lastReport starts at 0, so the
					// first chunk always reports.
					if (now - lastReport >= 500) {
						lastReport = now;
						if (!progress(context, row, file, done, total, plugin, appId)) {
							// Stops on delete or pause; the finally blocks close the streams and
							// remove the notification, and a paused row keeps its part file for
							// resuming.
							return;
						}
						if (shown) {
							notify(context, row, title, done, total);
						}
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// A last check with total equal to done records the final count and catches a delete
			// or pause that came after the last throttled report.
			if (!progress(context, row, file, done, done, plugin, appId)) {
				return;
			}
			v.clear();
			v.put("status", Downloads.STATUS_SUCCESS);
			// Set to the bytes received, which also fills in a size the server never gave.
			v.put("total_bytes", done);
			cr.update(row, v, null, null);

			// Hands DownloadReceiver the url, file path and plug-in fields of the finished
			// download.
			Intent done200 = new Intent("com.cylalix.wicity.intent.action.DOWNLOAD_COMPLETETORECEIVER");
			done200.setClass(context, DownloadReceiver.class);
			done200.putExtra(DownloadBean.COLUMN_DOWNLOAD_URL, link);
			done200.putExtra("status", Downloads.STATUS_SUCCESS);
			done200.putExtra(DownloadBean.COLUMN_FILE_PATH, file.getAbsolutePath());
			done200.putExtra(DownloadBean.COLUMN_PLUGIN, plugin);
			done200.putExtra(DownloadBean.COLUMN_APP_ID, appId);
			context.sendBroadcast(done200);
		} catch (IOException e) {
			Log.w(TAG, "download " + link + " failed", e);
			// I/O failures while connecting or reading give STATUS_HTTP_DATA_ERROR; other runtime
			// failures give STATUS_UNKNOWN_ERROR.
			finish(cr, row, Downloads.STATUS_HTTP_DATA_ERROR);
		} catch (RuntimeException e) {
			Log.w(TAG, "download " + link + " failed", e);
			finish(cr, row, Downloads.STATUS_UNKNOWN_ERROR);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (shown) {
				((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel((int) id);
			}
		}
	}

	/** The row's notification: its title and progress; a tap lists the downloads through the receiver. */
	private static void notify(Context context, Uri row, String title, long done, long total) {
		Intent list = new Intent("com.cylalix.wicity.intent.action.DOWNLOAD_LIST", row);
		list.setClass(context, DownloadReceiver.class);
		// The row id serves as both notification id and PendingIntent request code, so each row
		// keeps its own notification and tap intent.
		int id = (int) ContentUris.parseId(row);
		Notification n = new Notification.Builder(context).setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(title).setOngoing(true).setProgress((int) Math.max(total, 0), (int) done, total < 0)
				.setContentIntent(PendingIntent.getBroadcast(context, id, list, PendingIntent.FLAG_UPDATE_CURRENT)).build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, n);
	}

	/**
	 * Records the bytes so far and the status its control asks for (running, or paused: 193) and sends a
	 * plug-in's progress; false when the row was deleted (the file goes too) or paused, so the transfer stops.
	 */
	private static boolean progress(Context context, Uri row, File file, long done, long total, int plugin, String appId) {
		ContentResolver cr = context.getContentResolver();
		Cursor c = cr.query(row, new String[] { "control" }, null, null, null);
		// A missing row counts as deleted, and its file is removed since no row points to it any
		// more.
		boolean gone = c == null || !c.moveToFirst();
		int control = gone ? Downloads.CONTROL_RUN : c.getInt(0);
		if (c != null) {
			c.close();
		}
		if (gone) {
			file.delete();
			return false;
		}
		ContentValues v = new ContentValues();
		v.put("current_bytes", done);
		// The paused status is written here by the worker itself, just before it stops.
		v.put("status", control == Downloads.CONTROL_PAUSED ? Downloads.STATUS_RUNNING_PAUSED : Downloads.STATUS_RUNNING);
		cr.update(row, v, null, null);
		if (plugin == 1) {
			Intent i = new Intent("app.plugin.download");
			i.putExtra("id", appId);
			// The key is total and done joined by "#", for example "10000#4000".
			i.putExtra("key", total + "#" + done);
			context.sendBroadcast(i);
		}
		return control != Downloads.CONTROL_PAUSED;
	}

	/**
	 * Writes only the status; the other columns keep their last values.
	 */
	private static void finish(ContentResolver cr, Uri row, int status) {
		ContentValues v = new ContentValues();
		v.put("status", status);
		cr.update(row, v, null, null);
	}

	/** The extension of the URL's last path segment, else one for the content type. */
	private static String extension(String link, String type) {
		String name = Uri.parse(link).getLastPathSegment();
		int dot = name == null ? -1 : name.lastIndexOf('.');
		// dot > 0 skips names that start with a dot; "app.apk" gives ".apk", while a segment such
		// as "get" falls back to the content type.
		if (dot > 0) {
			return name.substring(dot);
		}
		if ("application/vnd.android.package-archive".equals(type)) {
			return ".apk";
		}
		// startsWith lets a type with parameters still match; any other type gives an empty
		// extension.
		return type != null && type.startsWith("application/zip") ? ".zip" : "";
	}
}
