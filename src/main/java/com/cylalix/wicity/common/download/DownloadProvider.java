/*
 * Stores download rows in one SQLite table and serves them under a list URI and a single-row URI.
 * where and args turn a row URI into an _id clause ahead of the caller's selection, so query,
 * update and delete share one path for both forms. Update and delete read the affected ids before
 * changing anything, then notify each row's URI. Insert, and any update that sets status to
 * pending, call DownloadService.kick, which is what starts transfers.
 */
package com.cylalix.wicity.common.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Holds the download rows (table downloads) behind Downloads.CONTENT_URI. Each change notifies the
 * row's own URI; a row that becomes pending hands the work to the engine (DownloadService).
 */
public class DownloadProvider extends ContentProvider {

	private static final String TABLE = "downloads";
	/**
	 * "download" matches the whole list and "download/#" one row; where and insert reject any
	 * other URI.
	 */
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	private static final int DOWNLOADS = 1;
	private static final int DOWNLOAD_ID = 2;

	static {
		String authority = Downloads.CONTENT_URI.getAuthority();
		MATCHER.addURI(authority, "download", DOWNLOADS);
		MATCHER.addURI(authority, "download/#", DOWNLOAD_ID);
	}

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), "downloads.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// total_bytes -1 stands for an unknown size and current_bytes starts at 0, the
				// same values insert forces.
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, hint TEXT,"
						+ " _data TEXT, mimetype TEXT, visibility INTEGER, control INTEGER DEFAULT 0,"
						+ " status INTEGER DEFAULT 190, lastmod INTEGER, notificationpackage TEXT,"
						+ " notificationclass TEXT, notificationextras TEXT, description TEXT, title TEXT,"
						+ " total_bytes INTEGER DEFAULT -1, current_bytes INTEGER DEFAULT 0,"
						+ " is_plugin INTEGER DEFAULT 0, app_id TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** The selection, narrowed to the row when the URI names one. */
	private static String where(Uri uri, String selection) {
		int match = MATCHER.match(uri);
		if (match == DOWNLOAD_ID) {
			// The caller's selection is wrapped in parentheses so an OR inside it cannot escape
			// the _id test.
			return selection == null ? "_id=?" : "_id=? AND (" + selection + ")";
		}
		if (match != DOWNLOADS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return selection;
	}

	/** The selection's arguments, led by the row's id when the URI names one. */
	private static String[] args(Uri uri, String[] selectionArgs) {
		if (MATCHER.match(uri) != DOWNLOAD_ID) {
			return selectionArgs;
		}
		// The id goes first to match the "_id=?" that where puts first: for download/7 with args
		// {"a"} the result is {"7", "a"}.
		String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
		args[0] = String.valueOf(ContentUris.parseId(uri));
		if (selectionArgs != null) {
			System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
		}
		return args;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = mHelper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
				args(uri, selectionArgs), null, null, sortOrder);
		// Even a single-row cursor watches the whole list URI, so it also hears about changes to
		// other rows.
		c.setNotificationUri(getContext().getContentResolver(), Downloads.CONTENT_URI);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return MATCHER.match(uri) == DOWNLOAD_ID ? "vnd.android.cursor.item/download" : "vnd.android.cursor.dir/download";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (MATCHER.match(uri) != DOWNLOADS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// A copy is changed so the caller's values stay as given; status, byte counts and lastmod
		// are reset whatever the caller passed.
		ContentValues v = new ContentValues(values);
		v.put("status", Downloads.STATUS_PENDING);
		v.put("current_bytes", 0);
		v.put("total_bytes", -1);
		v.put("lastmod", System.currentTimeMillis());
		long id = mHelper.getWritableDatabase().insert(TABLE, null, v);
		Uri row = ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
		getContext().getContentResolver().notifyChange(row, null);
		// Kicked after the insert so the engine's query already sees the new pending row.
		DownloadService.kick(getContext());
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		ContentValues v = new ContentValues(values);
		v.put("lastmod", System.currentTimeMillis());
		String where = where(uri, selection);
		String[] args = args(uri, selectionArgs);
		// Read before the update because the update may change the columns the selection tests,
		// after which the same rows would no longer match.
		long[] ids = ids(where, args);
		int count = mHelper.getWritableDatabase().update(TABLE, v, where, args);
		notifyRows(ids);
		Integer status = values.getAsInteger("status");
		// Only a caller-set pending status restarts the engine; the engine's own progress updates
		// write running or paused and so do not kick it again.
		if (count > 0 && status != null && status.intValue() == Downloads.STATUS_PENDING) {
			DownloadService.kick(getContext());
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String where = where(uri, selection);
		String[] args = args(uri, selectionArgs);
		// Ids are taken first since deleted rows can no longer be looked up for notification.
		long[] ids = ids(where, args);
		int count = mHelper.getWritableDatabase().delete(TABLE, where, args);
		notifyRows(ids);
		return count;
	}

	/**
	 * The cursor count sizes the array exactly, so every matched id fits.
	 */
	private long[] ids(String where, String[] selectionArgs) {
		Cursor c = mHelper.getReadableDatabase().query(TABLE, new String[] { "_id" }, where, selectionArgs, null, null, null);
		long[] ids = new long[c.getCount()];
		for (int i = 0; c.moveToNext(); i++) {
			ids[i] = c.getLong(0);
		}
		c.close();
		return ids;
	}

	/** Each row's URI, which reaches both the row's watchers and the list cursors (descendants of CONTENT_URI). */
	private void notifyRows(long[] ids) {
		for (long id : ids) {
			getContext().getContentResolver().notifyChange(ContentUris.withAppendedId(Downloads.CONTENT_URI, id), null);
		}
	}
}
