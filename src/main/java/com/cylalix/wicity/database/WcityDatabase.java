/*
 * Keeps a list of collected businesses in a single SQLite table named "collection", opened once
 * through getInstance and shared by static and instance methods. getInstance opens the file,
 * deletes and recreates it if it cannot be opened, and rebuilds the table whenever the stored
 * schema version differs from DATABASE_VERSION. Add, remove, lookup, list and clear operations
 * match rows by business id and city code. Each of these operations holds mCollectionLock. Static
 * methods such as removeCollection and hasCollection do nothing, or return false, until
 * getInstance has set mDatabase.
 */
package com.cylalix.wicity.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.cylalix.wicity.home.bean.Business;

import java.util.ArrayList;
import java.util.List;

public class WcityDatabase {

    public static final String DATABASE_FILE = "WcityDatabase.db";
    /**
     * Any stored version other than this one, including a higher one, makes getInstance drop and
     * recreate the table, so existing rows are lost.
     */
    private static final int DATABASE_VERSION = 4;
    protected static final String LOGTAG = "WcityDatabase";

    // Table ids
    private static final int TABLE_COLLECTION_ID = 0;

    // Common column id string
    private static final String ID_COL = "_id";


    // Column id strings for "collection" table

    private static final String COLLECTION_NAME_COL = "name";
    private static final String COLLECTION_PACKAGENAME_COL = "packagename";
    private static final String COLLECTION_CLASSNAME_COL = "classname";
    private static final String COLLECTION_ACTION_COL = "action";

    private static final String COLLECTION_BUSINESSID_COL = "businessId";
    private static final String COLLECTION_BUSINESSCODE_COL = "businesscode";
    private static final String COLLECTION_ICON_COL = "icon";
    private static final String COLLECTION_CITY_CODE = "citycode";
    
    private static final String COLLECTION_DOWNLOAD_URL = "donwload_url";
    private static final String COLLECTION_CATEGORY_ID = "category_id";
    private static final String COLLECTION_VISIT_URL = "visit_url";
    private static final String COLLECTION_SEARCH_URL = "search_url";
    private static final String COLLECTION_APP_ID = "app_id";

    /**
     * The instance and the handle are static, so every caller shares one connection for the
     * process lifetime; nothing here closes it.
     */
    private static WcityDatabase mInstance = null;
    private static SQLiteDatabase mDatabase = null;

    // Collection lock
    private static final Object mCollectionLock = new Object();

    // Local cache of the table names for fast access.
    public static final String[] mTableNames = { "collection"};

    private WcityDatabase() {
    }

    /**
     * Synchronized so two threads cannot both see mInstance as null and open the file twice. The
     * Context is used only on the first call.
     */
    public static synchronized WcityDatabase getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new WcityDatabase();
            try {
                mDatabase = context.openOrCreateDatabase(DATABASE_FILE, Context.MODE_PRIVATE, null);

            } catch (SQLiteException e) {
                // If the file cannot be opened it is deleted and opened once more. If the delete
                // fails, mDatabase stays null and every operation becomes a no-op or returns null
                // or false.
                if (context.deleteDatabase(DATABASE_FILE)) {
                    mDatabase = context.openOrCreateDatabase(DATABASE_FILE, Context.MODE_PRIVATE, null);
                }
            }

            // A newly created file reports version 0, so it also goes through upgradeDatabase and
            // gets its table created here.
            if (mDatabase != null && mDatabase.getVersion() != DATABASE_VERSION) {
                // The drop, version stamp and create run in one transaction.
                // setTransactionSuccessful is skipped if upgradeDatabase throws, and
                // endTransaction in the finally block then rolls the work back.
                mDatabase.beginTransaction();
                try {
                    upgradeDatabase();
                    mDatabase.setTransactionSuccessful();
                } finally {
                    mDatabase.endTransaction();
                }
            }

            if (mDatabase != null) {
                // SQLiteDatabase's own locking is switched off. Writes and reads here are
                // serialized by mCollectionLock instead.
                mDatabase.setLockingEnabled(false);
            }
        }

        return mInstance;
    }

    private static void upgradeDatabase() {
        int version = mDatabase.getVersion();
        if (version != 0) {
            Log.i(LOGTAG, "Upgrading database from version " + version + " to "
                    + DATABASE_VERSION + ", which will destroy old data");
        }
        // Versions 1 to 3 go to createNewColTable. Version 0 and any other value, for example 5,
        // go to createTable. Both build the same schema, so every path discards old rows.
        switch (version) {
        // Fall through is intentional
        case 3:
        case 2:
        case 1:
            createNewColTable();
            break;
        case 0:
        default:
            createTable();
            break;
        }

    }

    /**
     * Drops and recreates the collection table. It runs inside the transaction opened by
     * getInstance.
     */
    private static void createNewColTable() {

        // drop old table
        mDatabase.execSQL("DROP TABLE IF EXISTS " + mTableNames[TABLE_COLLECTION_ID]);
        // The version is stamped before CREATE. Because both statements share the caller's
        // transaction, a failed CREATE does not leave the new version committed with no table.
        mDatabase.setVersion(DATABASE_VERSION);
        // create
        mDatabase.execSQL("CREATE TABLE " + mTableNames[TABLE_COLLECTION_ID] + " (" 
                + ID_COL + " INTEGER PRIMARY KEY, " 
                + COLLECTION_BUSINESSID_COL + " TEXT, "
                + COLLECTION_BUSINESSCODE_COL + " TEXT, "
                + COLLECTION_NAME_COL + " TEXT, " 
                + COLLECTION_PACKAGENAME_COL + " TEXT, "                
                + COLLECTION_CLASSNAME_COL + " TEXT, "
                + COLLECTION_ACTION_COL + " TEXT, "                
                + COLLECTION_ICON_COL + " TEXT, "
                + COLLECTION_CITY_CODE + " TEXT, "
                + COLLECTION_DOWNLOAD_URL + " TEXT, "
                + COLLECTION_CATEGORY_ID + " TEXT ,"
                + COLLECTION_VISIT_URL + " TEXT, "
                + COLLECTION_SEARCH_URL + " TEXT , "
                + COLLECTION_APP_ID + " TEXT );");
    }

    private static void createTable() {
        // drop old table
        mDatabase.execSQL("DROP TABLE IF EXISTS " + mTableNames[TABLE_COLLECTION_ID]);
        mDatabase.setVersion(DATABASE_VERSION);
        // create
        mDatabase.execSQL("CREATE TABLE " + mTableNames[TABLE_COLLECTION_ID] + " (" 
                + ID_COL + " INTEGER PRIMARY KEY, " 
                + COLLECTION_BUSINESSID_COL + " TEXT, "
                + COLLECTION_BUSINESSCODE_COL + " TEXT, "
                + COLLECTION_NAME_COL + " TEXT, " 
                + COLLECTION_PACKAGENAME_COL + " TEXT, "                
                + COLLECTION_CLASSNAME_COL + " TEXT, "
                + COLLECTION_ACTION_COL + " TEXT, "               
                + COLLECTION_ICON_COL + " TEXT, "
                + COLLECTION_CITY_CODE + " TEXT, "
                + COLLECTION_DOWNLOAD_URL + " TEXT, "
                + COLLECTION_CATEGORY_ID + " TEXT ,"
                + COLLECTION_VISIT_URL + " TEXT, "
                + COLLECTION_SEARCH_URL + " TEXT , "
                + COLLECTION_APP_ID + " TEXT );");
    }

    /**
     * Existence checks need only the _id column, so no other column is read.
     */
    private static final String[] ID_PROJECTION = new String[] { ID_COL };

    /**
     * Returns true when the table has at least one row. It returns false when the database is not
     * open or the query throws IllegalStateException. The table argument indexes mTableNames,
     * whose only valid index is 0.
     */
    private boolean hasEntries(int table) {
        if (mDatabase == null) {
            return false;
        }
        Cursor cursor = null;
        boolean ret = false;
        try {
            cursor = mDatabase.query(mTableNames[table],
                    ID_PROJECTION, null, null, null, null, null);
            ret = cursor.moveToFirst();
        } catch (IllegalStateException e) {
            Log.e(LOGTAG, "hasEntries", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return ret;
    }
    
    /**
     * Writes one row built from the Business getters. _id is assigned by SQLite because it is an
     * INTEGER PRIMARY KEY.
     */
    public void addCollection(Business sites) {
        if (sites == null || mDatabase == null) {
            return;
        }
        synchronized (mCollectionLock) {
            ContentValues c = new ContentValues();
            c.put(COLLECTION_BUSINESSID_COL, sites.getBusinessid());
            c.put(COLLECTION_BUSINESSCODE_COL, sites.getBusinesscode());
            c.put(COLLECTION_NAME_COL, sites.getBusinessname());
            c.put(COLLECTION_PACKAGENAME_COL, sites.getPackagename());
            c.put(COLLECTION_CLASSNAME_COL, sites.getClassname());
            c.put(COLLECTION_ACTION_COL, sites.getActionname());
            c.put(COLLECTION_ICON_COL, sites.getBusinessicon());
            c.put(COLLECTION_CITY_CODE, sites.getCityCode());
            
            c.put(COLLECTION_DOWNLOAD_URL, sites.getClientdownurl());
            c.put(COLLECTION_CATEGORY_ID, sites.getChannelid());
            c.put(COLLECTION_VISIT_URL, sites.getVisiturl());
            c.put(COLLECTION_SEARCH_URL, sites.getSearchurl());
            c.put(COLLECTION_APP_ID, sites.getAppid());
            // The table has no uniqueness constraint, so adding the same business and city twice
            // stores two rows. removeCollection later deletes both.
            mDatabase.insert(mTableNames[TABLE_COLLECTION_ID], COLLECTION_NAME_COL, c);
        }
    }

    /**
     * Deletes every row whose businessId and citycode both match the given Business.
     */
    public static void removeCollection(Business sites) {
        if (sites == null || mDatabase == null) {
            return;
        }
        synchronized (mCollectionLock) {
            // Appending "" turns the id into its string form for the bound argument. For example,
            // id 12 with city code "0571" deletes all rows where businessId = '12' and citycode =
            // '0571'.
            mDatabase.delete(mTableNames[TABLE_COLLECTION_ID], "("+COLLECTION_BUSINESSID_COL + " = ? and " + COLLECTION_CITY_CODE +" = ?)", new String[] { sites.getBusinessid() + "",sites.getCityCode() });
        }

    }

    /**
     * Returns null only when the database is not open. When no row matches, it returns an empty
     * list. Rows come back in whatever order SQLite returns them.
     */
    public List<Business> getAllColsByCityCode(String strCityCode) {
        if (mDatabase == null) {
            return null;
        }
        List<Business> ret = new ArrayList<Business>();
        synchronized (mCollectionLock) {
            Cursor c = null;
            try {
                // The city code is bound as a ? argument, not concatenated into the SQL.
                c = mDatabase.rawQuery("SELECT * FROM " + mTableNames[TABLE_COLLECTION_ID] + " WHERE " + COLLECTION_CITY_CODE +" = ?", new String[] { strCityCode });
                if (c.moveToFirst()) {
                    do {
                        Business appinfo = new Business();
                        appinfo.setBusinessid((c.getString((c.getColumnIndex(COLLECTION_BUSINESSID_COL)))));
                        appinfo.setBusinessname(c.getString((c.getColumnIndex(COLLECTION_NAME_COL))));
                        appinfo.setBusinesscode(c.getString((c.getColumnIndex(COLLECTION_BUSINESSCODE_COL))));
                        appinfo.setPackagename(c.getString((c.getColumnIndex(COLLECTION_PACKAGENAME_COL))));
                        appinfo.setClassname(c.getString((c.getColumnIndex(COLLECTION_CLASSNAME_COL))));
                        appinfo.setActionname(c.getString((c.getColumnIndex(COLLECTION_ACTION_COL))));
                        appinfo.setBusinessicon(c.getString((c.getColumnIndex(COLLECTION_ICON_COL))));
                        appinfo.setClientdownurl(c.getString((c.getColumnIndex(COLLECTION_DOWNLOAD_URL))));
                        appinfo.setChannelid(c.getString((c.getColumnIndex(COLLECTION_CATEGORY_ID))));
                        appinfo.setVisiturl(c.getString((c.getColumnIndex(COLLECTION_VISIT_URL))));
                        appinfo.setSearchurl(c.getString((c.getColumnIndex(COLLECTION_SEARCH_URL))));
                        appinfo.setAppid(c.getString((c.getColumnIndex(COLLECTION_APP_ID))));
                        // The WHERE clause guarantees the stored citycode equals the argument, so
                        // the argument is reused instead of reading that column.
                        appinfo.setCityCode(strCityCode);
                        ret.add(appinfo);
                    } while (c.moveToNext());
                }

            } catch (IllegalStateException e) {
                Log.e(LOGTAG, "getUsernamePassword", e);
            } finally {
                if (c != null)
                    c.close();
            }
        }
        return ret;
    }

    /**
     * Takes mCollectionLock around hasEntries so the existence check does not interleave with an
     * insert or delete.
     */
    public boolean hasCols() {
        synchronized (mCollectionLock) {
            return hasEntries(TABLE_COLLECTION_ID);
        }
    }

    /**
     * Uses the same businessId and citycode match as removeCollection. It returns true as soon as
     * one such row exists.
     */
    public static boolean hasCollection(Business sites) {

        if (sites == null || mDatabase == null) {
            return false;
        }
        synchronized (mCollectionLock) {
            Cursor cursor = null;
            try {
                cursor = mDatabase.query(
                        mTableNames[TABLE_COLLECTION_ID],
                        ID_PROJECTION,
                        "("+COLLECTION_BUSINESSID_COL + " = ? and " +COLLECTION_CITY_CODE +" = ? )",
                        new String[] { sites.getBusinessid() + "", sites.getCityCode() }, null, null,
                        null);
                // The finally block still closes the cursor after this return.
                return cursor.moveToFirst();
            } catch (IllegalStateException e) {
                Log.e(LOGTAG, "hasCollection", e);
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return false;
        }
    }
    
    /**
     * Deletes every row in the table but keeps the table and its version.
     */
    public void clearCols() {
        if (mDatabase == null) {
            return;
        }
        synchronized (mCollectionLock) {
            mDatabase.delete(mTableNames[TABLE_COLLECTION_ID], null, null);
        }
    }

}
