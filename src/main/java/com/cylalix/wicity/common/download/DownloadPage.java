/*
 * Shows two tabs, one for downloads and one for plugins, and lets the user act on each download.
 * The download tab reads every row of the Downloads content provider into one cursor,
 * `mDownloadCursor`, which stays open until `onDestroy` and is wrapped by `DownloadAdapter` for
 * the expandable list. The adapter, the row counters, `clearBadFile` and the dialog callbacks all
 * move that shared cursor, so code repositions it before reading columns. A long press opens a
 * dialog chosen by the row's status, and for a running download a `ChangeObserver` closes that
 * dialog once the download succeeds. The plugin tab is filled from channel business data, taken
 * from a static on the launch activity or loaded from the SME cache, and is redrawn when an
 * install broadcast arrives.
 */
package com.cylalix.wicity.common.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalix.wicity.R;
import com.cylalix.wicity.WicityApplication;
import com.cylalix.wicity.common.views.TabPageIndicator;
import com.cylalix.wicity.core.DataUtils;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.api.Utility;
import com.cylalix.wicity.core.manager.ConfigManager;
import com.cylalix.wicity.home.WicityLaunchActivity;
import com.cylalix.wicity.home.adapter.PluginAdapter;
import com.cylalix.wicity.home.bean.AllChannelBusiness;
import com.cylalix.wicity.home.bean.Business;
import com.cylalix.wicity.home.bean.Channel;
import com.cylalix.wicity.home.sme.manager.SMEBusinessLoadManager;
import com.cylalix.wicity.home.sme.manager.SMECacheManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Besides the two listener interfaces, the activity is registered as the list's context-menu
 * listener in `onCreate`, so long presses on download rows reach `onCreateContextMenu`.
 */
public class DownloadPage extends Activity implements View.OnClickListener, ExpandableListView.OnChildClickListener {

    private static final String TAG = DownloadPage.class.getSimpleName();
    private ConfigManager mConfigManager;
    private SMECacheManager mSmeCacheManager;

    // For adapter
    private Cursor mDownloadCursor;

    private ExpandableListView mExpandableListView;
    /**
     * At most one observer is registered at a time: it is replaced on each long press of an
     * unfinished download, and unregistered in `onPause` or once that download succeeds.
     */
    private ContentObserver mContentObserver;
    /**
     * Holds only the last dialog shown for an unfinished download, so that `ChangeObserver` can
     * cancel it.
     */
    private Dialog mDownloadingDialog;
    private ProgressDialog mProgressDialog;

    /**
     * Column indexes are resolved once in `onCreate` from the query projection, and they are
     * meaningful only while `mDownloadCursor` is non-null.
     */
    private int mTitleColumnId;
    private int mStatusColumnId;
    private int mIdColumnId;

    // use to record select position
    private long mContextMenuPosition;
    /**
     * Wraps `mDownloadCursor` and moves it to a child row on request; `mContextMenuPosition` above
     * keeps the packed position of the long-pressed row so dialog callbacks can move back to it
     * later.
     */
    private DownloadAdapter mDownloadAdapter;

    private TabPageIndicator tabPageIndicator;
    private View downloadLayout;
    private View pluginLayout;
    private ListView mPluginListView;

    /**
     * Null until `setPlugin` runs at least once; the install broadcast receiver redraws it.
     */
    private PluginAdapter adapter;
    
    /**
     * Plugin businesses from the most recent `setPlugin`; `getCanDownBusinesses` filters this list
     * down to the ones that are not installed.
     */
    List<Business> pluginList_down;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before `setContentView`, because Android rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.downloads_page);
        // Registered for the whole activity lifetime and paired with the unregister call in
        // `onDestroy`.
        registerInstallChangeReceiver();

        WicityApplication wa = (WicityApplication) getApplicationContext();
        wa.setRunning(true);

        LinearLayout layout_title = (LinearLayout) findViewById(R.id.LinearLayout_title);
        // When started with an "id" extra, the page hides its own title bar.
        if (getIntent().hasExtra("id")) {
            layout_title.setVisibility(View.GONE);
        }

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.home_download_manager);

        ImageButton closeBtn = (ImageButton) findViewById(R.id.go_home);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        mConfigManager = new ConfigManager(this);
        mSmeCacheManager = SMECacheManager.getInstance();

        tabPageIndicator = (TabPageIndicator) findViewById(R.id.nav_bar);
        // Tab order matters: index 0 is the download tab and index 1 is the plugin tab, matching
        // the check in `tabChange`.
        tabPageIndicator.setTitle(new String[] { "下载管理", "插件管理" });
        downloadLayout = findViewById(R.id.download_layout);
        pluginLayout = findViewById(R.id.plugin_layout);

        mPluginListView = (ListView) findViewById(R.id.plugin_list);
        mExpandableListView = (ExpandableListView) findViewById(android.R.id.list);
        mExpandableListView.setEmptyView(findViewById(R.id.empty));
        mExpandableListView.setOnChildClickListener(this);

        // Fetches all downloads, newest `lastmod` first. If the provider returns null, the
        // adapter, the context menu and the options menu are never set up.
        mDownloadCursor =
                getContentResolver().query(
                        Downloads.CONTENT_URI,
                        new String[] { "_id", "title",
                                "description", "notificationextras",
                                "uri", "_data",
                                "status", "current_bytes",
                                "total_bytes", "control",
                                "notificationpackage", "lastmod",
                                "visibility", "mimetype" }, null, null,
                        "lastmod DESC");

        if (mDownloadCursor != null) {

            // `getColumnIndexOrThrow` throws `IllegalArgumentException` for a missing column; all
            // three columns are in the projection above.
            mStatusColumnId = mDownloadCursor.getColumnIndexOrThrow("status");
            mIdColumnId = mDownloadCursor.getColumnIndexOrThrow("_id");
            mTitleColumnId = mDownloadCursor.getColumnIndexOrThrow("title");
            mDownloadAdapter = new DownloadAdapter(this, mDownloadCursor);
            mExpandableListView.setAdapter(mDownloadAdapter);
            mExpandableListView.setOnCreateContextMenuListener(this);

        }

        // Plugin loading does not depend on the download cursor, so it runs even when the query
        // returned null.
        loadPlugin();
        Intent intent = getIntent();
        // Expands the group that holds the download named by the launching intent's data URI.
        expandGroup(intent);

        
        tabPageIndicator.setOnTabChangeListener(new TabPageIndicator.OnTabChangeListener() {
			
			@Override
			public void tabChange(TabPageIndicator.TabView tabView) {
				int index = tabView.getIndex();
				if (index == 0) {
					downloadLayout.setVisibility(View.VISIBLE);
					pluginLayout.setVisibility(View.GONE);
				} else {
					downloadLayout.setVisibility(View.GONE);
					pluginLayout.setVisibility(View.VISIBLE);
				}
			}
		});
        
    }

    private void loadPlugin() {
        // Reuses the data already loaded by the launch activity when present, and otherwise parses
        // the cached SME JSON.
        if (WicityLaunchActivity.sAllChannelBusiness != null) {
            setPlugin(WicityLaunchActivity.sAllChannelBusiness);
        } else {
            startLoad();
        }
    }

    /**
     * Keeps only businesses whose package name is "plugin". For example, two channels holding 3
     * and 2 businesses, one plugin in each, give a list of 2. When `getChannelbusiness()` is null,
     * the adapter and `pluginList_down` keep their previous values.
     */
    private void setPlugin(AllChannelBusiness sAllChannelBusiness) {
        final List<Business> pluginList = new ArrayList<Business>();
        List<Channel> channels = sAllChannelBusiness.getChannelbusiness();
        if (channels != null) {
            for (int i = 0; i < channels.size(); i++) {
                Channel channel = channels.get(i);
                if (channel != null) {
                    List<Business> businesses = channel.getBusinesses();
                    for (int j = 0; j < businesses.size(); j++) {
                        Business business = businesses.get(j);
                        if (business != null && business.getPackagename().equals("plugin")) {
                            pluginList.add(business);
                        }
                    }
                }
            }

            adapter = new PluginAdapter(this, pluginList);
            
            // Kept so the "download all" menu can later find plugins that are not yet installed.
            this.pluginList_down = pluginList;
            
            mPluginListView.setAdapter(adapter);

        }
    }

    private void startLoad() {

        // A null or blank cached string means nothing is loaded, and the plugin tab stays as it
        // is.
        String json = mSmeCacheManager.loadCacheFromUrl(mConfigManager.getSMECityUrl());

        if (!StringUtil.isNullOrWhitespaces(json)) {
            JSONObject jsonObject = DataUtils.stringToJsonObject(json);
            SMEBusinessLoadManager smeBusinessLoadManager = new SMEBusinessLoadManager(this, jsonObject);
            smeBusinessLoadManager.setLoadListener(new SMEBusinessLoadManager.OnLoadListener() {

                @Override
                public void onLoadComplete(AllChannelBusiness allChannelBusiness) {
                    // Results come back through this listener, and `setPlugin` runs only when both
                    // the object and its channel list exist.
                    if (allChannelBusiness != null && allChannelBusiness.getChannelbusiness() != null) {
                        setPlugin(allChannelBusiness);
                    }
                }
            });
            smeBusinessLoadManager.startLoad();
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();

        // Runs on every resume, so rows whose completed files were deleted while the page was away
        // are removed from the provider.
        clearBadFile();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");

        super.onPause();

        // The observer is not re-registered in `onResume`, so an open downloading dialog stops
        // tracking completion after a pause.
        if (mContentObserver != null) {
            getContentResolver().unregisterContentObserver(mContentObserver);
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");

        // The cursor is closed here rather than in `onPause` because the adapter reads it for the
        // whole life of the activity.
        if (mDownloadCursor != null) {
            if (!mDownloadCursor.isClosed())
                mDownloadCursor.close();
            mDownloadCursor = null;
        }

        // Balances `registerInstallChangeReceiver` from `onCreate`; the platform throws if a
        // receiver is unregistered when it is not registered.
        unregisterInstallChangeReceiver();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reached when the activity is relaunched with a new intent while it already exists, and
        // expands the group for that intent's download.
        expandGroup(intent);
    }

    /**
     * Expand the group holding the download given by the intent's data uri,
     * or the first group if there is none.
     */
    private void expandGroup(Intent intent) {
        // With no adapter, meaning the query returned null, nothing is expanded.
        if (mDownloadAdapter != null) {
            int groupToShow = 0;
            if (intent != null && intent.getData() != null) {
                // `parseId` reads the last path segment, so `.../downloads/42` gives 42; a
                // non-numeric segment throws `NumberFormatException`.
                long id = ContentUris.parseId(intent.getData());
                groupToShow = mDownloadAdapter.groupFromChildId(id);
            }
            // A negative group from the adapter is treated as "not found" and falls back to the
            // first group.
            if (groupToShow < 0) {
                groupToShow = 0;
            }
            // Guards against an empty list: with zero groups even group 0 is not expanded.
            if (mDownloadAdapter.getGroupCount() > groupToShow) {
                Log.v("DownloadPage", "expandGroup groupToShow = " + groupToShow);
                mExpandableListView.expandGroup(groupToShow);
            }
        }
    }

    public void onClick(View v) {
    }

    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Puts the shared cursor on the clicked row; the visibility update and the status read
        // below depend on this position.
        mDownloadAdapter.moveCursorToChildPosition(groupPosition, childPosition);

        // Only a successfully completed download is opened
        hideCompletedDownload();
        int status = mDownloadCursor.getInt(mStatusColumnId);
        // Completed covers both success and failure, and only a successful download is opened.
        if (Downloads.isStatusCompleted(status)) {
            if (Downloads.isStatusSuccess(status)) {
                openApk(childPosition);
            }
        }

        return true;
    }

    /*
     * Set the visibility of the completed download at the cursor from 1 to 0.
     */
    private void hideCompletedDownload() {
        // Precondition: the caller has already moved `mDownloadCursor` to the row. The row is
        // updated through its own URI, so only that download changes.
        int status = mDownloadCursor.getInt(mStatusColumnId);
        int visibilityColumn = mDownloadCursor.getColumnIndexOrThrow("visibility");
        int visibility = mDownloadCursor.getInt(visibilityColumn);
        if (Downloads.isStatusCompleted(status) && visibility == 1) {
            ContentValues values = new ContentValues();
            values.put("visibility", 0);
            // The row URI is the content URI with the `_id` appended, so id 7 gives
            // `CONTENT_URI/7`.
            Uri uri = ContentUris.withAppendedId(Downloads.CONTENT_URI, mDownloadCursor.getLong(mIdColumnId));
            getContentResolver().update(uri, values, null, null);
        }
    }

    private void openApk(int position) {
        final List<DownloadCategoryInfo> apks = getAllApk();
        // Does nothing when the adapter has no APK entries or the position is past the end of the
        // list.
        if (apks != null && apks.size() > 0 && position < apks.size())
            DownloadUtils.onOpen(this, apks, position);
    }

    protected List<DownloadCategoryInfo> getAllApk() {
        // Null when the download query failed and no adapter exists.
        return mDownloadAdapter != null ? mDownloadAdapter.getAllApk() : null;
    }

    /**
     * Remove the file in database which is missing
     */
    private void clearBadFile() {

        if (mDownloadCursor != null) {
            // Scan all downloads and remove the invalid files
            String where = null;
            // Scans the whole cursor and leaves it after the last row, so later readers must
            // reposition it. On an empty cursor, `isAfterLast` is already true and the loop is
            // skipped.
            mDownloadCursor.moveToFirst();
            // Build where part using OR link
            while (!mDownloadCursor.isAfterLast()) {
                int status = mDownloadCursor.getInt(mStatusColumnId);
                if (Downloads.isStatusCompleted(status)) {
                    // Only completed rows with a non-null path whose file no longer exists are
                    // collected.
                    int filenameColumnId = mDownloadCursor.getColumnIndexOrThrow("_data");
                    String filename = mDownloadCursor.getString(filenameColumnId);
                    if (filename != null) {
                        File file = new File(filename);
                        if (!file.exists()) {
                            long id = mDownloadCursor.getLong(mIdColumnId);
                            // Builds one OR-joined clause, so missing files for ids 3 and 9 give
                            // `_id = '3' OR _id = '9'` and a single delete call.
                            if (where == null)
                                where = "_id = '" + id + "'";
                            else
                                where = where + " OR _id = '" + id + "'";
                        }
                    }
                }
                mDownloadCursor.moveToNext();
            }

            // With no missing files, `where` stays null and nothing is deleted.
            if (where != null)
                getContentResolver().delete(Downloads.CONTENT_URI, where, null);
        }
    }

    /**
     * Counts rows that are not completed, such as pending, running or paused downloads. It returns
     * 0 when the cursor is null.
     */
    private int getCancelableCount() {
        int count = 0;

        if (mDownloadCursor != null) {
            mDownloadCursor.moveToFirst();
            while (!mDownloadCursor.isAfterLast()) {
                int status = mDownloadCursor.getInt(mStatusColumnId);
                if (!Downloads.isStatusCompleted(status))
                    ++count;
                mDownloadCursor.moveToNext();
            }
        }

        return count;
    }

    private int getClearableCount() {
        int count = 0;

        // `moveToFirst` returns false on an empty cursor, so the count is 0. This method needs a
        // non-null cursor, which `onPrepareOptionsMenu` checks before calling it.
        if (mDownloadCursor.moveToFirst()) {
            while (!mDownloadCursor.isAfterLast()) {
                int status = mDownloadCursor.getInt(mStatusColumnId);
                if (Downloads.isStatusCompleted(status)) // completed
                    ++count;
                mDownloadCursor.moveToNext();
            }
        }

        return count;
    }

    /**
     * A single cancelable download is cancelled without asking. With more, the dialog asks first,
     * and 3 downloads put 3 into the formatted message.
     */
    private void promptCancelAll() {
        final int count = getCancelableCount();
        if (count != 0) {
            if (count == 1) {
                DownloadManager.cancelAllDownloads(getContentResolver());
            } else {
                String str = getString(R.string.download_cancel_dlg_msg, Integer.valueOf(count));
                new AlertDialog.Builder(this).setTitle(R.string.download_cancel_dlg_title)
                        .setIcon(android.R.drawable.ic_dialog_alert).setMessage(str)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                DownloadManager.cancelAllDownloads(getContentResolver());
                            }
                        }).setNegativeButton(android.R.string.cancel, null).show();
            }
        }
    }

    /**
     * Clears the whole list only after the user confirms.
     */
    private void promptClearList() {
        new AlertDialog.Builder(this).setTitle(R.string.download_clear_dlg_title)
                .setIcon(android.R.drawable.ic_dialog_alert).setMessage(R.string.download_clear_dlg_msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        DownloadManager.clearAllDownloads(getContentResolver());
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    // Resume failed download
    private void resumeDownload(long id) {

        // Asks the download manager to retry the row with this id.
        DownloadManager.retryDownload(getContentResolver(), id);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without a cursor the menu stays empty, yet returning true still lets the framework show
        // it.
        if (mDownloadCursor != null) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.downloadhistory, menu);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Without a cursor onCreateOptionsMenu left the menu empty.
        if (mDownloadCursor == null) {
            return true;
        }
        // Each time the menu is prepared, the cursor is rescanned, so the enabled states match the
        // current rows.
        boolean gotDownloads = getCancelableCount() > 0;
        menu.findItem(R.id.download_menu_cancel_all).setEnabled(gotDownloads);

        boolean gotClearable = getClearableCount() > 0;
        menu.findItem(R.id.download_menu_clear_all).setEnabled(gotClearable);
        // Each call to `getCanDownBusinesses` rebuilds the list and rechecks installation.
        boolean downAll = getCanDownBusinesses() != null && getCanDownBusinesses().size() > 0;
        menu.findItem(R.id.download_menu_all).setEnabled(downAll);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
        // Returning false for unknown items leaves them to the default handling.
        boolean handled = true;
        switch (item.getItemId()) {
        case R.id.download_menu_clear_all:
            promptClearList();
            break;
        case R.id.download_menu_cancel_all:
            promptCancelAll();
            break;
        case R.id.download_menu_all:
        	downOthersBuss();
            break;
        default:
            handled = false;
            break;
        }
        return handled;
    }

    /**
     * Queues one download for every plugin not yet installed, with a progress dialog shown around
     * the loop. For example, 3 plugins with 1 installed queue 2 downloads, and the dialog is
     * dismissed once all are queued.
     */
    private void downOthersBuss() {
		if (getCanDownBusinesses() != null && getCanDownBusinesses().size() > 0) {
			List<Business> businesses = getCanDownBusinesses();
			showDialog();
			for (int i = 0; i < businesses.size(); i++) {
				Business business = businesses.get(i);
				DownloadBean downloadBean = new DownloadBean();
				downloadBean.setDownloadUrl(business.getClientdownurl());
				downloadBean.setName(business.getBusinessname());
				// Entries come from `pluginList_down`, which holds only "plugin" packages, so this
				// flag is 1 for them.
				downloadBean.setPlugin(business.getPackagename().equals("plugin") ? 1 : 0);
				downloadBean.setAppid(business.getAppid());
				DownloadUtils.downloadApk(this, downloadBean);
			}
			// Rebuilds the plugin list and its adapter after the downloads are queued.
			loadPlugin();
			dismissDialog();
		}

	}
    
    private void showDialog() {
		try {
			// `ProgressDialog.show` already displays the dialog. Any exception is swallowed, so a
			// failure to show it does not stop the downloads from being queued.
			mProgressDialog = ProgressDialog.show(this, null, "检测中...");
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		} catch (Exception e) {
		}
	}

	private void dismissDialog() {
		// Skips dismissing when the dialog was never created or is no longer showing.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // No menu items are added; instead a dialog chosen by the row's status is shown. If the
        // adapter cannot move to the pressed child row, nothing is shown.
        if (mDownloadCursor != null) {
            ExpandableListView.ExpandableListContextMenuInfo info =
                    (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
            long pos = info.packedPosition;
            if (mDownloadAdapter.moveCursorToPackedChildPosition(pos)) {
                // Saved because other code may move the shared cursor before the dialog's buttons
                // are pressed.
                mContextMenuPosition = pos;
                String title = mDownloadCursor.getString(mTitleColumnId);
                int status = mDownloadCursor.getInt(mStatusColumnId);
                if (Downloads.isStatusCompleted(status)) {
                    if (Downloads.isStatusSuccess(status)) {
                        showDownloadedDialog(title, (int) pos);
                    } else {
                        showDownloadFailedDialog(title);
                    }
                } else {
                    // Only an unfinished download is observed, by its own row URI, to detect when
                    // it succeeds.
                    Uri uri = ContentUris.withAppendedId(Downloads.CONTENT_URI, mDownloadCursor.getLong(mIdColumnId));

                    // Removes the previous observer before replacing it, so only one row is
                    // watched.
                    if (mContentObserver != null) {
                        getContentResolver().unregisterContentObserver(mContentObserver);
                    }

                    mContentObserver = new ChangeObserver(uri);
                    // With `notifyForDescendants` set to false, only changes to this exact row URI
                    // are reported.
                    getContentResolver().registerContentObserver(uri, false, mContentObserver);

                    showDownloadingDialog(title);

                }
            }
        }
    }

    private void showDownloadFailedDialog(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        // Item 0 retries the download, and item 1 deletes both the row and its file.
        String[] listString = { getString(R.string.download_retry), getString(R.string.download_delete) };
        builder.setItems(listString, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Moves back to the saved row, because the cursor may have moved while the dialog
                // was open.
                if (mDownloadAdapter.moveCursorToPackedChildPosition(mContextMenuPosition)) {
                    long id = mDownloadCursor.getLong(mIdColumnId);
                    if (item == 0)
                        resumeDownload(id);
                    else
                        DownloadManager.deleteFromDownloadsAndFile(getContentResolver(), id);
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showDownloadingDialog(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);

        String link = null;
        String filePath = null;
        // Reads the link, path and status with a fresh query on the row URI rather than from the
        // shared cursor.
        if (mDownloadAdapter.moveCursorToPackedChildPosition(mContextMenuPosition)) {
            final long id = mDownloadCursor.getLong(mIdColumnId);

            Uri uri = ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
            final String[] cursorCols =
                    new String[] { "uri", "_data", "status" };

            boolean isPaused = false;
            Cursor cursor = getContentResolver().query(uri, cursorCols, null, null, null);
            if (cursor != null) {
                // Column indexes follow the projection order: 0 is `uri`, 1 is `_data` and 2 is
                // `status`.
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        link = cursor.getString(0);
                        filePath = cursor.getString(1);
                        int status = cursor.getInt(2);
                        if (status == Downloads.STATUS_RUNNING_PAUSED) {
                            isPaused = true;
                        }
                    }
                }

                cursor.close();
                cursor = null;
            }

            String[] listString = null;
            // The first item is always cancel. The second item restarts a paused download and
            // pauses any other.
            if (isPaused) {
                listString = new String[] {
                        getString(R.string.download_menu_cancel),
                        getString(R.string.download_menu_restart) };
            } else {
                listString = new String[] {
                        getString(R.string.download_menu_cancel),
                        getString(R.string.download_menu_pause) };
            }

            // Final copies let the click listener below read these values after the method
            // returns.
            final boolean paused = isPaused;
            final String strLink = link;
            final String strFilePath = filePath;

            builder.setItems(listString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {

                    if (item == 0) {
                        // Cancelling deletes the row and its file, then broadcasts the link and
                        // path so other components can react to the cancel.
                        DownloadManager.deleteFromDownloadsAndFile(getContentResolver(), id);

                        Intent i = new Intent("com.cylalix.wicity.intent.action.DOWNLOAD_CANCEL");
                        i.putExtra("download_url", strLink);
                        i.putExtra("file_path", strFilePath);
                        Log.v(TAG, "cancel link = " + strLink);
                        Log.v(TAG, "cancel paht = " + strFilePath);
                        sendBroadcast(i);
                    } else if (item == 1) {
                        if (paused) {
                            DownloadManager.startDownload(getContentResolver(), id);
                        } else {
                            DownloadManager.pauseDownload(getContentResolver(), id);
                        }
                    }

                }
            });

            // Kept in the field so `ChangeObserver` can cancel it when the download succeeds.
            mDownloadingDialog = builder.create();
            mDownloadingDialog.show();
        }

    }

    private void showDownloadedDialog(String title, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        // Item 0 opens the download, and item 1 deletes both the row and its file.
        String[] listString = { getString(R.string.download_menu_open), getString(R.string.download_delete) };

        // The position is captured when the dialog is created and used when "open" is chosen.
        final int inPosition = position;
        builder.setItems(listString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (mDownloadAdapter.moveCursorToPackedChildPosition(mContextMenuPosition)) {
                    if (item == 0) {
                        openApk(inPosition);
                    } else {
                        long id = mDownloadCursor.getLong(mIdColumnId);
                        DownloadManager.deleteFromDownloadsAndFile(getContentResolver(), id);
                    }
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @SuppressLint("HandlerLeak")
    private class ChangeObserver extends ContentObserver {

        private final Uri mUri;

        public ChangeObserver(Uri uri) {
            // `new Handler()` binds to the constructing thread's looper, which is the UI thread
            // here, so `onChange` is delivered there.
            super(new Handler());
            mUri = uri;
        }

        // 回调返回false
        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            Cursor cursor = null;

            String[] cursorCols = new String[] { "status" };

            try {
                // Re-reads only the status of the observed row each time the provider reports a
                // change.
                cursor = getContentResolver().query(mUri, cursorCols, null, null, null);

                boolean succeeded = false;
                if (cursor.moveToFirst()) {
                    if (Downloads.isStatusSuccess(cursor.getInt(0))) {
                        succeeded = true;
                    }
                }

                // Download finished: stop observing and close the open menu and dialog
                if (succeeded) {

                    // Unregisters the observer held in the field, which is this observer unless a
                    // later long press has replaced it.
                    getContentResolver().unregisterContentObserver(mContentObserver);
                    // The UI work is posted to the list view so it runs on the main thread after
                    // `onChange` returns.
                    mExpandableListView.post(new Runnable() {

						@Override
						public void run() {
							closeContextMenu();

		                    // mDownloadingDialog holds only the most recent downloading dialog, so only that
		                    // one is cancelled.
		                    if (mDownloadingDialog != null && mDownloadingDialog.isShowing()) {
		                        mDownloadingDialog.cancel();
		                    }
						}
					});
                    
                }
            } catch (IllegalStateException e) {
                Log.e("", "onChange", e);
            } finally {
                // The cursor is closed on every path, including after an `IllegalStateException`.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Redraws the plugin list when the install action arrives, so the plugin rows are re-rendered.
     */
    private final BroadcastReceiver mInstallChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.cylalix.wicity.install.action".equals(action)) {
				// The adapter is null until plugins are loaded, and then the broadcast is ignored.
				if (adapter != null) adapter.notifyDataSetChanged();
			}
		}
	};

	public void registerInstallChangeReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.cylalix.wicity.install.action");
		registerReceiver(mInstallChangeReceiver, intentFilter);
	}

    public void unregisterInstallChangeReceiver() {
		unregisterReceiver(mInstallChangeReceiver);
	}

    /**
     * Returns null when there are no plugins, and otherwise a list that may be empty. For example,
     * 3 plugins with 1 installed give a list of 2.
     */
    private List<Business> getCanDownBusinesses() {
        List<Business> returnList = null;
        if (pluginList_down != null && pluginList_down.size() != 0) {
            returnList = new ArrayList<Business>();
            for (int i = 0; i < pluginList_down.size(); i++) {
                if (!Utility.isAppInstalled(pluginList_down.get(i).getAppid())) {
                    returnList.add(pluginList_down.get(i));
                }
            }
        }
        return returnList;
    }

}
