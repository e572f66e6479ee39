/*
 * Adapts a download-provider cursor to a two-group ExpandableListView: group 0 holds rows whose
 * status isn't a success, and group 1 holds completed rows. init walks the cursor once, keeping a
 * DownloadCategoryInfo snapshot and the row position for each row in one of two lists. Child
 * lookups then move the one shared cursor back to that stored position. A ContentObserver on the
 * cursor calls refreshData, which requeries, rebuilds both lists and notifies every registered
 * DataSetObserver. Because getChild, getChildId and groupFromChildId all move the shared cursor, a
 * cursor returned by getChild is valid only until the next lookup.
 */
package com.cylalix.wicity.common.download;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylalix.wicity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DownloadAdapter implements ExpandableListAdapter {
	private static final String TAG = DownloadAdapter.class.getSimpleName();
	private Context mContext;
	/**
	 * Shared by every lookup; its current row is whatever the last positioning call left.
	 */
	private Cursor mDownloadCursor;

	/**
	 * Each entry pairs a snapshot with the cursor row it came from; they are rebuilt together on
	 * every refresh.
	 */
	private ArrayList<DownloadInfo> downloadingInfos;
	private ArrayList<DownloadInfo> downloadedInfos;

	private int mIdIndex; // _id
	private int mTitleIndex; // title
	private int mLinkIndex; // uri
	private int mFilePathIndex;// _data
	private int mStatusIndex; // status
	private int mCurrentBytesIndex;// current bytes
	private int mTotalBytesIndex; // total bytes
	private int mControlIndex; // control

	/**
	 * Observers are kept here by hand because the adapter implements the interface directly;
	 * refreshData calls onChanged on each one.
	 */
	private Vector<DataSetObserver> mObservers;

	public DownloadAdapter(Context context, Cursor cursor) {
		mContext = context;
		mDownloadCursor = cursor;
		
		downloadingInfos = new ArrayList<DownloadInfo>();
		downloadedInfos = new ArrayList<DownloadInfo>();

		// getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so the
		// cursor must include all eight columns.
		mIdIndex = cursor.getColumnIndexOrThrow("_id");
		mTitleIndex = cursor.getColumnIndexOrThrow("title");
		mLinkIndex = cursor.getColumnIndexOrThrow("uri");
		mFilePathIndex = cursor
				.getColumnIndexOrThrow("_data");
		mStatusIndex = cursor.getColumnIndexOrThrow("status");
		mCurrentBytesIndex = cursor
				.getColumnIndexOrThrow("current_bytes");
		mTotalBytesIndex = cursor
				.getColumnIndexOrThrow("total_bytes");
		mControlIndex = cursor
				.getColumnIndexOrThrow("control");
		
		mObservers = new Vector<DataSetObserver>();
		
		// new Handler() binds the observer's callbacks to the constructing thread's Looper, so the
		// adapter must be built on a thread that has one, normally the main thread.
		mDownloadCursor.registerContentObserver(new ChangeObserver());
		
		init();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mObservers.remove(observer);
	}

	@Override
	public int getGroupCount() {
		// Always two groups, even when one is empty, so both headers with their counts are shown.
		return 2;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 0;
		if (groupPosition == 0) {
			count = downloadingInfos.size();
		} else if(groupPosition==1){
		    count = downloadedInfos.size();
		}
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the list itself. Any index other than 1 gives the downloading list.
		return groupPosition == 1 ? downloadedInfos : downloadingInfos;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the shared cursor moved to the child's row, not a copy. A failed move is not
		// reported.
		moveCursorToChildPosition(groupPosition, childPosition);
		return mDownloadCursor;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		moveCursorToChildPosition(groupPosition, childPosition);
		// The id comes from the _id column. With hasStableIds true, the list relies on a row
		// keeping its _id across refreshes.
		return getLong(mIdIndex);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.download_group_item, null);
		}
		
		TextView textView = (TextView)convertView.findViewById(R.id.group);
		textView.setText(getTitleByGroupPosition(groupPosition));
		
		return convertView;
	}
	
	private String getTitleByGroupPosition(int groupPosition){
		String text = "";
		if(groupPosition == 0){
			// The header text is the format resource filled with the list size, for example 3 for
			// three active downloads.
			text = mContext.getString(R.string.downloading_format,downloadingInfos.size());
		}else if(groupPosition == 1){
			text = mContext.getString(R.string.downloaded_format,downloadedInfos.size());
		}
		
		return text;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is a RelativeLayout; otherwise a new DownloadItem
		// is created.
		if (convertView == null || !(convertView instanceof RelativeLayout)) {
			convertView = new DownloadItem(mContext);
		}

		// If the cursor is closed or the move fails, the view is returned with whatever data it
		// held before.
		if (moveCursorToChildPosition(groupPosition, childPosition)) {
			DownloadItem item = (DownloadItem) convertView;
			item.setDownloadInfo(cursorToDownloadInfo(mDownloadCursor));
		}

		return convertView;
	}

	private DownloadCategoryInfo cursorToDownloadInfo(Cursor c) {
		DownloadCategoryInfo info = null;
		// A null or closed cursor yields null, which getChildView passes on to the item.
		if (c != null && !c.isClosed()) {
			info = new DownloadCategoryInfo();
			info.setDownloadId(c.getLong(mIdIndex));
			info.setName(c.getString(mTitleIndex));
			info.setDownloadUrl(c.getString(mLinkIndex));
			info.setFilePath(c.getString(mFilePathIndex));
			info.setStatus(c.getInt(mStatusIndex));
			info.setCurrentBytes(c.getLong(mCurrentBytesIndex));
			info.setTotalBytes(c.getLong(mTotalBytesIndex));
			info.setControl(c.getInt(mControlIndex));
		}
		return info;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEmpty() {
		// Counts raw cursor rows, so it matches the total of both groups only right after init.
		return mDownloadCursor.isClosed() || mDownloadCursor.getCount() == 0;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		// the top bit and the group in the high half keep child ids apart from group ids
		return 0x8000000000000000L | ((groupId & 0x7FFFFFFFL) << 32) | (childId & 0xFFFFFFFFL);
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		// Puts the group in the high 32 bits with the top bit clear, so group 1 becomes
		// 0x0000000100000000. Child 5 of that group combines to 0x8000000100000005.
		return (groupId & 0x7FFFFFFFL) << 32;
	}

	private void init(){
		// Both lists are cleared first so that a refresh replaces entries rather than appending
		// duplicates.
		downloadedInfos.clear();
		downloadingInfos.clear();
		if(mDownloadCursor.moveToFirst() && mDownloadCursor.getCount() > 0){
			while (!mDownloadCursor.isAfterLast()) {
				int status = mDownloadCursor.getInt(mStatusIndex);
				// Storing the row position lets later lookups jump straight to the row instead of
				// searching the cursor.
				int cursorPosition = mDownloadCursor.getPosition();
				DownloadCategoryInfo info = cursorToDownloadInfo(mDownloadCursor);
				DownloadInfo downloadInfo = new DownloadInfo();
				downloadInfo.position = cursorPosition;
				downloadInfo.info = info;
				// Every row that Downloads.isStatusSuccess rejects goes to group 0.
				if(Downloads.isStatusSuccess(status)){
					downloadedInfos.add(downloadInfo);
				}else{
					downloadingInfos.add(downloadInfo);
				}
				
				mDownloadCursor.moveToNext();
			}
		}
	}
	
	/**
	 * Maps a (group, child) pair to the stored row position. A child index beyond the list throws
	 * IndexOutOfBoundsException, and a group other than 0 or 1 returns false.
	 */
	public boolean moveCursorToChildPosition(int groupPosition, int childPosition) {
	    Log.d(TAG, "moveCursor groupPosition = "+groupPosition+",childPosition = "+childPosition);
	    boolean result = false;
		//移动mDownloadCursor
		if(!mDownloadCursor.isClosed()){
			if(groupPosition == 0){
				result = mDownloadCursor.moveToPosition(downloadingInfos.get(childPosition).position);
			}else if(groupPosition == 1){
			    result = mDownloadCursor.moveToPosition(downloadedInfos.get(childPosition).position);
			}
		}
		return result;
	}
	
	int getInt(int cursorIndex){
		return mDownloadCursor.getInt(cursorIndex);
	}
	
	long getLong(int cursorIndex){
		return mDownloadCursor.getLong(cursorIndex);
	}
	
	String getString(int cursorIndex){
		return mDownloadCursor.getString(cursorIndex);
	}
	
	void refreshData(){
		if(!mDownloadCursor.isClosed()){
			// After requery the row positions may shift, so init must rebuild the lists before
			// observers redraw from them.
			mDownloadCursor.requery();
			init();
			for(DataSetObserver o:mObservers){
				o.onChanged();
			}
		}
	}
	
	/**
	 * Only child-type packed positions move the cursor; group positions return false.
	 */
	public boolean moveCursorToPackedChildPosition(long packedPosition){
		boolean result = false;
		int positionType = ExpandableListView.getPackedPositionType(packedPosition);
		if(positionType == ExpandableListView.PACKED_POSITION_TYPE_CHILD){
			int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
			int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
			result = moveCursorToChildPosition(groupPosition, childPosition);
		}
		return result;
	}
	
	
	/**
	 * Scans the cursor for the row with this _id, then reports which list holds that row position.
	 * It returns -1 when the id is absent and leaves the cursor wherever the scan stopped.
	 */
	public int groupFromChildId(long childId){
		int result = -1;
		if(mDownloadCursor.moveToFirst()){
			while(!mDownloadCursor.isAfterLast()){
				long id = getLong(mIdIndex);
				if(id == childId){
					int pos = mDownloadCursor.getPosition();
					if(isInGroupDownloaded(pos)){
					    return 1;
					}else if(isInGroupDownloading(pos)){
					    return 0;
					}
				}
				
				mDownloadCursor.moveToNext();
			}
		}
		return result;
	}
	
	/**
	 * Linear search by stored row position, used only by groupFromChildId.
	 */
	private boolean isInGroupDownloaded(int pos){
	    boolean result = false;
	     for(int i=0;i<downloadedInfos.size();i++){
	         if(pos == downloadedInfos.get(i).position){
	             result = true;
	             break;
	         }
	     }
	    return result;
	}
	
	private boolean isInGroupDownloading(int pos){
	    boolean result = false;
	     for(int i=0;i<downloadingInfos.size();i++){
	         if(pos == downloadingInfos.get(i).position){
	             result = true;
	             break;
	         }
	     }
        return result;
	}
	
	/**
	 * Returns the snapshots of completed downloads in cursor order; indices match
	 * getApkPositionById.
	 */
	public List<DownloadCategoryInfo> getAllApk(){
		List<DownloadCategoryInfo> infos = new ArrayList<DownloadCategoryInfo>();
		for(int i=0;i<downloadedInfos.size();i++){
			infos.add(downloadedInfos.get(i).info);
		}
		return infos;
	}
	
	/**
	 * Returns the index within the completed group, or -1 when the id is only in progress or
	 * absent.
	 */
	public int getApkPositionById(long id){
		for(int i=0;i<downloadedInfos.size();i++){
			if(id == downloadedInfos.get(i).info.getDownloadId()){
				return i;
			}
		}
		return -1;
	}
	/**
	 * Searches completed downloads first, then in-progress ones; returns null if neither list
	 * holds the id.
	 */
	public DownloadCategoryInfo getDownloadInfoById(long id){
		for(int i=0;i<downloadedInfos.size();i++){
			DownloadCategoryInfo info = downloadedInfos.get(i).info;
			if(id == info.getDownloadId()){
				return downloadedInfos.get(i).info;
			}
		}
		for(int i=0;i<downloadingInfos.size();i++){
			DownloadCategoryInfo info = downloadingInfos.get(i).info;
			if(id == info.getDownloadId()){
				return downloadingInfos.get(i).info;
			}
		}
		return null;
	}
	
	private static class DownloadInfo{
		public DownloadCategoryInfo info;
		public int position;
	}

	private class ChangeObserver extends ContentObserver {

		public ChangeObserver() {
			super(new Handler());
		}

		@Override
		public boolean deliverSelfNotifications() {
			return true;
		}

		@Override
		public void onChange(boolean selfChange) {
			refreshData();
		}
	}
}
