/*
 * Serves a prebuilt SQLite database of nearby-search categories as a single shared instance. The
 * database ships in the app assets. init must run once with a Context before getInstance is
 * called. Construction copies the asset into the app's database folder when the file is missing,
 * then opens one writable connection that is kept in a static field. Each query filters the "main"
 * table by id, type or check flag and maps the rows to PoiSearchItem objects, using the type as an
 * index into HomeSearchIntent.POI for a label.
 */
package com.cylalix.wicity.home.nearby;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.cylalix.wicity.home.bean.PoiSearchItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HomeNearbySqliteHelper extends SQLiteOpenHelper {

	/**
	 * These names are concatenated directly into the SQL below, so they must match the schema of
	 * the asset database.
	 */
	public final String TABLE_NAME = "main";
	public final String ID_COL = "id";
	public final String KEY_WORD_COL = "keyword";
	public final String TYPE_COL = "type";
	public final String ICON_COL = "icon";
	public final String ONCHECK_COL = "onCheck";

	/**
	 * The same name is used both for the asset that is copied and for the file in the app database
	 * directory.
	 */
	static String DB_Name = "nearby.db3";
	static int DB_Vesion = 1;
	/**
	 * The instance methods share this one connection, and getDB exposes it to callers.
	 */
	private static SQLiteDatabase mDB;
	private static Context mContext;

	private static HomeNearbySqliteHelper sInstance;

	public HomeNearbySqliteHelper(Context context, String name,
			CursorFactory factory, int version) {
		super(context, name, factory, version);

		// makeSureDbExist must run before getWritableDatabase. Otherwise SQLiteOpenHelper would
		// create an empty database file, and later starts would then skip the copy because the
		// file exists.
		mContext = context;
		makeSureDbExist();
		mDB = getWritableDatabase();
	}

	/**
	 * Throws rather than creating the instance lazily, because construction needs a Context that
	 * this method does not receive.
	 */
	public static HomeNearbySqliteHelper getInstance(){
		if (null == sInstance){
			throw new IllegalArgumentException("You must call init() method before call getInstance()"); 
		}
		return sInstance;
	}
	
	/**
	 * Only the first call's Context is kept; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static HomeNearbySqliteHelper init(Context context){
		if (null == sInstance){
			sInstance = new HomeNearbySqliteHelper(context);
		}
		return sInstance;
	}
	
	private HomeNearbySqliteHelper(Context context) {
		this(context, DB_Name, null, DB_Vesion);
	}

	public SQLiteDatabase getDB() {
		return mDB;
	}

	/**
	 * Left empty because the tables come from the copied asset, not from SQL run here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXIST " + DB_Name);
	}

	// Copies the prebuilt database from assets when it is not yet on the device
	private void makeSureDbExist() {
		File dbPath = mContext.getDatabasePath(DB_Name);
		// Creates the databases directory on a fresh install so that FileOutputStream can create
		// the file inside it.
		dbPath.getParentFile().mkdirs();

		boolean exists = dbPath.exists();
		InputStream is = null;
		FileOutputStream os = null;

		try {
			// An existing file is kept as it is; only a missing file triggers the copy.
			if (!exists) {
				is = mContext.getAssets().open(DB_Name);
				os = new FileOutputStream(dbPath);

				// Copies in 4 KB chunks, and size limits each write to the bytes read in that
				// pass; read returns -1 at the end of the stream.
				byte[] buffer = new byte[4096];
				int size = 0;

				while ((size = is.read(buffer)) != -1) {
					os.write(buffer, 0, size);
				}

				os.flush();
				os.close();
				is.close();
			}
		} catch (IOException e) {
			// Only logged; the streams are closed and a partial copy is removed, so the next start
			// copies again. The constructor still goes on to open whatever file is present.
			e.printStackTrace();
			try {
				if (null != os)
					os.close();
				if (null != is)
					is.close();
			} catch (IOException ce) {
			}
			dbPath.delete();
		}
	}

	/**
	 * Sets the onCheck value of the row with this id, and an unknown id updates nothing. mark is
	 * stored as given, but isOnCheck treats only 1 as checked.
	 */
	public void markOnCheck(int id, int mark) {
		ContentValues values = new ContentValues();
		values.put(ONCHECK_COL, mark);
		mDB.update(TABLE_NAME, values, ID_COL + " = " + id, null);
	}

	public boolean isOnCheck(int id) {
		boolean isExist = false;
		Cursor cursor = null;
		try {
			// Any failure, including a failed query, is swallowed and reported as false;
			// moveToFirst is true as soon as one row has onCheck = 1.
			cursor = mDB.rawQuery("select * from " + TABLE_NAME + " where "
					+ ID_COL + " = " + id + " and " + ONCHECK_COL + " = 1",
					null);
			if (cursor.moveToFirst()) {
				isExist = true;
			}
		} catch (Exception e) {
		} finally {
			if (null != cursor)
				cursor.close();
		}
		return isExist;
	}

	/**
	 * Returns an empty list when no rows match; if the query or reading fails, it returns the rows
	 * read so far.
	 */
	public List<PoiSearchItem> getPoiByType(int poiType) {
		List<PoiSearchItem> poiSearchItems = new ArrayList<PoiSearchItem>();
		Cursor cursor = null;
		try {
			cursor = mDB.rawQuery("select * from " + TABLE_NAME + " where "
					+ TYPE_COL + " = " + poiType, null);
			if (cursor.moveToFirst()) {
				do {
					PoiSearchItem pItem = new PoiSearchItem();
					pItem.setId(cursor.getInt(cursor.getColumnIndex(ID_COL)));
					pItem.setKeyword(cursor.getString(cursor
							.getColumnIndex(KEY_WORD_COL)));
					pItem.setIcon(cursor.getString(cursor
							.getColumnIndex(ICON_COL)));

					int type = cursor.getInt(cursor.getColumnIndex(TYPE_COL));
					pItem.setPoiType(type);
					// The stored type indexes HomeSearchIntent.POI, which has 13 entries, so types
					// 0 to 12 get labels; for example, type 2 reads the third entry. Any other
					// value throws, and the catch then returns the rows read before that row.
					pItem.setPoiTypeDef(HomeSearchIntent.POI[type]);

					pItem.setCheck(cursor.getInt(cursor
							.getColumnIndex(ONCHECK_COL)));

					poiSearchItems.add(pItem);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
		} finally {
			if (null != cursor)
				cursor.close();
		}
		return poiSearchItems;
	}
	
	/**
	 * Maps rows exactly as getPoiByType does but filters on the onCheck value; passing 1, for
	 * example, returns the rows that markOnCheck set to 1. A failure also returns the rows read so
	 * far.
	 */
	public List<PoiSearchItem> getAddPoi(int oncheck) {
		List<PoiSearchItem> poiSearchItems = new ArrayList<PoiSearchItem>();
		Cursor cursor = null;
		try {
			cursor = mDB.rawQuery("select * from " + TABLE_NAME + " where "
					+ ONCHECK_COL + " = " + oncheck, null);
			if (cursor.moveToFirst()) {
				do {
					PoiSearchItem pItem = new PoiSearchItem();
					pItem.setId(cursor.getInt(cursor.getColumnIndex(ID_COL)));
					pItem.setKeyword(cursor.getString(cursor
							.getColumnIndex(KEY_WORD_COL)));
					pItem.setIcon(cursor.getString(cursor
							.getColumnIndex(ICON_COL)));

					
					int type = cursor.getInt(cursor.getColumnIndex(TYPE_COL));
					pItem.setPoiType(type);
					pItem.setPoiTypeDef(HomeSearchIntent.POI[type]);
					
					pItem.setCheck(cursor.getInt(cursor
							.getColumnIndex(ONCHECK_COL)));

					poiSearchItems.add(pItem);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
		} finally {
			if (null != cursor)
				cursor.close();
		}
		return poiSearchItems;
	}

}
