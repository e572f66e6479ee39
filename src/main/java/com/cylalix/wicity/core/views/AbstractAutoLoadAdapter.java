package com.cylalix.wicity.core.views;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.cylalix.wicity.core.net.OnLoadListener;
import com.cylalix.wicity.core.net.ResourceLoader;

import java.util.List;

/**
 * customize a Adapter instance for adaptering an autoload listview
 * 
 * @param <T>
 *            the type of data set which adapter is used
 */
public abstract class AbstractAutoLoadAdapter<T> extends ArrayAdapter<T> {

    /**
     * LOGCAT TAG
     */
    public static final String TAG = AbstractAutoLoadAdapter.class
            .getSimpleName();

    /**
     * Static and public, so setAppCountPerPage on any adapter changes the page size for all
     * adapters and for later constructors.
     */
    public static int APP_COUNT_PER_PAGE = 10;

    private boolean mIsLoadingMore;
    private ListViewStateListener mListViewStateListener;

    /**
     * determine wheater there is more data to be loaded or not
     */
    private boolean mHasMoreData = true;

    private LoadMoreManager mLoadMoreManager;

    public AbstractAutoLoadAdapter(Context context, List<T> list) {
        super(context, 0, list);
        // A first page shorter than a full page means there is nothing more to load. For example,
        // 7 items with a page size of 10 turns loading off.
        if (list.size() < getAppCountPerPage()) {
            setHasMoreData(false);
        }
    }

    /**
     * if there is more data to be loaded, set data as true, otherwise false
     * 
     * @param hasMoreData
     *            a boolean value which determine the mHasMoreData
     */
    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
    }

    /**
     * if there is more data to be loaded,this is true, otherwise false.
     */
    public boolean hasMoreData() {
        return mHasMoreData;
    }

    /**
     * @param listViewStateListener
     *            listen to the state of listview
     */
    public void setListViewStateListener(
            ListViewStateListener listViewStateListener) {
        mListViewStateListener = listViewStateListener;
    }

    /**
     * 
     * @return the number of app Per Page load from client each request
     */
    public int getAppCountPerPage() {
        return APP_COUNT_PER_PAGE;
    }

    public void setAppCountPerPage(int count) {
        APP_COUNT_PER_PAGE = count;
    }

    /**
     * show loadinging view when loading more
     */
    private void showLoadingView() {
        if (mListViewStateListener != null) {
            mListViewStateListener.showLoadingView();
        }
    }

    /**
     * hide loading view when loading over
     */
    private void hideLoadingView() {
        if (mListViewStateListener != null) {
            mListViewStateListener.hideLoadingView();
        }
    }

    /**
     * show retry view when request more data unsuccessfully
     */
    private void showRetryView() {
        if (mListViewStateListener != null) {
            mListViewStateListener.showRetryView();
        }
    }

    /**
     * notify the state of network
     * 
     * @param isNetworkAvailable
     *            is or not the network available, true is available, false is
     *            not
     */
    private void notifyNetworkStateChange(boolean isNetworkAvailable) {
        if (mListViewStateListener != null) {
            mListViewStateListener.onNetworkStateChange(isNetworkAvailable);
        }
    }

    /**
     * refresh the data after merging old list and new list
     */
    private void refreshAdapter() {
        this.notifyDataSetChanged();
    }

    /**
     * start loading more data
     * 
     * @param firstVisibleItem
     *            the first item visibled to you
     * @param visibleItemCount
     *            total items numbers visibled to you
     * @param totalItemCount
     *            the total items numbers
     */
    public void startLoadMore(int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Only one load runs at a time. The manager is cleared only when its task finishes or is
        // cancelled.
        if (!mIsLoadingMore && hasMoreData() && mLoadMoreManager == null) {
            mLoadMoreManager = new LoadMoreManager(firstVisibleItem,
                    visibleItemCount, totalItemCount);
            mLoadMoreManager.execute();
        }
    }

    /**
     * merge old list with aquired more list
     * 
     * @param moreList
     *            the list hasnot been added to adapter
     */
    private void mergeListData(List<T> moreList) {
        // A null list adds nothing. Items are appended in the order received.
        if (null != moreList) {
            int size = moreList.size();
            for (int i = 0; i < size; i++) {
                add(moreList.get(i));
            }
        }
    }

    /**
     * @return true while more data is being loaded
     */
    public boolean isLoadingMore() {
        return mIsLoadingMore;
    }

    /**
     * @return true if any network is connected
     */
    public boolean isNetworkAvailable(Context context) {
        // A missing connectivity service or network list counts as no network. Any connected
        // network counts, not only the active one.
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private class LoadMoreManager {
        private final int mFitstVisibleItem;
        private final int mVisibleItemCount;
        private final int mTotalItemCount;

        /**
         * Both callbacks hand the body to a LoadMoreTask, so parsing runs in the background and
         * the result is applied on the UI thread. Errors and empty bodies arrive as an empty
         * string, which loadMoreItem must handle.
         */
        private OnLoadListener mOnLoadListener = new OnLoadListener() {

            @Override
            public void error(int errorCode, String description, String failingUrl, int id) {
                new LoadMoreTask().execute("");
            }

            @Override
            public void data(byte[] data, int length, String url, int id) {
                if (data.length > 0) {
                    // Decodes the whole array with the platform default charset; the length
                    // argument is not used.
                    new LoadMoreTask().execute(new String(data));
                } else {
                    new LoadMoreTask().execute("");
                }
            }
        };

        public LoadMoreManager(int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            mFitstVisibleItem = firstVisibleItem;
            mVisibleItemCount = visibleItemCount;
            mTotalItemCount = totalItemCount;
        }

        public void execute() {
            // Set before the request starts, so scroll events that arrive while it runs do not
            // start a second load.
            mIsLoadingMore = true;
            ResourceLoader loader = ResourceLoader
                    .getInstance(getContext());
            showLoadingView();
            // computeUrl gets the item count the list reported at the last scroll event, not the
            // adapter's own count.
            loader.startLoadingResource(computeUrl(mTotalItemCount), ResourceLoader.LOAD_NORMAL,
                    mOnLoadListener);
        }

    }
    
    /**
     * 
     * @param totalItemCount
     *            the total number of items you want to get next time
     */
    public abstract String computeUrl(int totalItemCount);

    /**
     * load more data as a list
     * 
     * @param data
     *            the loaded response text, empty if loading failed
     * @return a list containing type you defined
     */
    public abstract List<T> loadMoreItem(String data);

    /**
     * create a new thread to deal with the task off loading more app info
     * 
     */
    private class LoadMoreTask extends AsyncTask<String, Void, List<T>> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<T> doInBackground(String... params) {
            // Runs on a background thread. Only the first argument is used.
            return loadMoreItem(params[0]);
        }

        @Override
        protected void onCancelled() {
            // Clears the guard so a later scroll can start a new load.
            mIsLoadingMore = false;
            mLoadMoreManager = null;
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(List<T> result) {
            // Runs on the UI thread, where adapter contents and footer views are changed.
            hideLoadingView();
            mergeListData(result);
            refreshAdapter();
            // Null means loading or parsing failed. The retry footer is shown and auto-loading
            // stops until the retry button turns it back on.
            if (result == null) {
                Log.d(TAG, "*****more list is null******");
                boolean isNetworkAvailable = isNetworkAvailable(getContext());
                showRetryView();
                notifyNetworkStateChange(isNetworkAvailable);
                setHasMoreData(false);
            } else if (result.size() < getAppCountPerPage()) {
                Log.d(TAG, "*****more list size less than 10******");
                setHasMoreData(false);
            } else {
                setHasMoreData(true);
            }
            // Cleared after hasMoreData is updated, so the next startLoadMore sees the new value.
            mIsLoadingMore = false;
            mLoadMoreManager = null;
        }

    }
}
