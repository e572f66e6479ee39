/*
 * Extends ListView so that paging is driven by an AbstractAutoLoadAdapter: onScroll records the
 * visible range, and that range is passed to the adapter's startLoadMore when scrolling goes idle
 * at the end, when the last row is selected, or when the retry button is clicked. The adapter
 * reports progress back through the ListViewStateListener methods, which swap a single loading or
 * retry footer at the end of the list. It also reports network state through onNetworkStateChange,
 * which is forwarded to the watcher. setAdapter accepts only that adapter type and is what links
 * the two.
 */
package com.cylalix.wicity.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylalix.wicity.core.TYUiHelper;

public class AutoLoadListView extends ListView implements AbsListView.OnScrollListener,
		AdapterView.OnItemSelectedListener, ListViewStateListener, NetworkStateWatcher {

	/**
	 * Receives network state from onNetworkStateChange; init sets it to this view, and forwarding
	 * to this view is skipped.
	 */
	private NetworkStateWatcher mNetworkStateWatcher;
	private AbstractAutoLoadAdapter<?> mAdapter;
	private View mLoadingView;
	private View mRetryView;

	/**
	 * Latest range reported by onScroll, reused whenever a load is started from scrolling,
	 * selection or the retry button.
	 */
	private int mFitstVisibleItem;
	private int mVisibleItemCount;
	private int mTotalItemCount;

	/**
	 * Re-enables loading because the adapter clears hasMoreData after a failed load, and
	 * startLoadMore does nothing while it is false. The retry footer is removed first so that
	 * showLoadingView, which adds a footer only when none is present, can show the loading one.
	 */
	private final OnClickListener mRetryOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			AbstractAutoLoadAdapter<?> adapter = mAdapter;
			if (adapter != null) {
				adapter.setHasMoreData(true);
				hideRetryView();
				adapter.startLoadMore(mFitstVisibleItem, mVisibleItemCount,
						mTotalItemCount);
			}
		}
	};

	public AutoLoadListView(Context context) {
		this(context, null);
	}

	public AutoLoadListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoLoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.setOnScrollListener(this);
		this.setOnItemSelectedListener(this);
		this.setVerticalFadingEdgeEnabled(false);
		this.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		this.setVerticalScrollBarEnabled(true);
		// Built-in footers; the retry view's button id lets addRetryView find the button and
		// attach the retry listener, and the other add methods replace these views.
		addLoadingView(new LoadingView(context));
		RetryView retryView = new RetryView(context);
		addRetryView(retryView, retryView.getRetryBtnId());
		this.setNetworkStateWatcher(this);
	}

	public void setNetworkStateWatcher(NetworkStateWatcher networkStateWatcher) {
		mNetworkStateWatcher = networkStateWatcher;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		AbstractAutoLoadAdapter<?> adapter = mAdapter;
		if (null != adapter) {
			// Loading starts only once scrolling stops at the end; the fling and touch-scroll
			// states do nothing.
			if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
			} else if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			} else if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				if (isScrollToBottom()) {
					adapter.startLoadMore(mFitstVisibleItem, mVisibleItemCount,
							mTotalItemCount);
				}
			}
		}
	}

	private boolean isScrollToBottom() {
		// Example: first 10, visible 5 and a count of 15 gives true. getCount includes footer
		// rows, so a footer that is showing counts as a row.
		return mFitstVisibleItem + mVisibleItemCount == getCount();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mFitstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		mTotalItemCount = totalItemCount;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		AbstractAutoLoadAdapter<?> adapter = mAdapter;
		// Covers selection without touch, such as from a keypad: choosing the last row, position
		// 19 of 20, starts a load.
		if (position == getCount() - 1) {
			adapter.startLoadMore(mFitstVisibleItem, mVisibleItemCount,
					mTotalItemCount);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter == null) {
            throw new IllegalArgumentException("Adapter must not be null");
        }

        // Only the auto-load adapter is accepted, because this view both starts its loads and
        // registers itself as its state listener.
        if (!(adapter instanceof AbstractAutoLoadAdapter)) {
            throw new IllegalArgumentException(
                    "This adapter must be AutoLoadAdapter or the subclass of AutoLoadAdapter");
        }
        AbstractAutoLoadAdapter<?> autoLoadAdapter = (AbstractAutoLoadAdapter<?>) adapter;
        // A footer is added before super.setAdapter and removed after it, so the list wraps the
        // adapter in one that supports footers. showRetryView adds nothing here, because the
        // loading footer already makes the count 1, and the two hide calls then leave no footer.
        showLoadingView();
        showRetryView();
        super.setAdapter(autoLoadAdapter);
        hideLoadingView();
        hideRetryView();
        autoLoadAdapter.setListViewStateListener(this);
        mAdapter = autoLoadAdapter;
    }

    public void addLoadingView(int resId) {
        View loadingView = LayoutInflater.from(getContext()).inflate(resId,
                null);
        addLoadingView(loadingView);
    }

    public void addRetryView(int resId, int retryBtnId) {
        View retryView = LayoutInflater.from(getContext()).inflate(resId, null);
        addRetryView(retryView, retryBtnId);
    }

	public void addLoadingView(View loadingView) {
		mLoadingView = loadingView;
	}

	public void addRetryView(View retryView, int retryBtnId) {
		// Without a button of that id, the view is still stored but has no retry handler; a null
		// view turns the retry footer off.
		if (retryView != null) {
			View btnRetry = retryView.findViewById(retryBtnId);
			if (btnRetry != null) {
				btnRetry.setOnClickListener(mRetryOnClickListener);
			}
		}
		mRetryView = retryView;
	}

	/**
	 * Left empty so that the one-argument overload adds nothing; the footers are added through the
	 * three-argument overload in the show methods.
	 */
	@SuppressWarnings({ "deprecation", "unused" })
	@Override
	public void addFooterView(View v) {

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

    @SuppressWarnings("deprecation")
    @Override
    public void hideLoadingView() {
        // Footer count is the guard, and removeFooterView changes nothing when the footer present
        // is the other view.
        if (mLoadingView != null && getFooterViewsCount() > 0) {
            removeFooterView(mLoadingView);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void showLoadingView() {
        // Only one footer is shown at a time, so this does nothing while the retry footer is
        // present. The footer is not selectable, and selecting the last row scrolls it into view.
        if (mLoadingView != null && getFooterViewsCount() == 0) {
            addFooterView(mLoadingView, null, false);
            mLoadingView.setEnabled(false);
            mLoadingView.setClickable(false);
            setSelection(getCount() - 1);
        }
    }

    @Override
    public void hideRetryView() {
        if (mRetryView != null && getFooterViewsCount() > 0) {
            removeFooterView(mRetryView);
        }
    }

    @Override
    public void showRetryView() {
        // Same single-footer rule as showLoadingView; after a failed load the adapter hides the
        // loading footer before calling this.
        if (mRetryView != null && getFooterViewsCount() == 0) {
            addFooterView(mRetryView, null, false);
            setSelection(getCount() - 1);
        }
    }

    @Override
    public void onNetworkStateChange(boolean isConnected) {
        // Passes the state to the watcher set by setNetworkStateWatcher. The default from init is
        // this view itself, which is not called again, as that would only recurse.
        if (mNetworkStateWatcher != null && mNetworkStateWatcher != this) {
            mNetworkStateWatcher.onNetworkStateChange(isConnected);
        }
    }

    class LoadingView extends LinearLayout {
        public LoadingView(Context context) {
            this(context, null);
        }

        public LoadingView(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.setOrientation(VERTICAL);
            this.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            ProgressBar p = new ProgressBar(context, null,
                    android.R.attr.progressBarStyleSmall);
            LayoutParams params = new LayoutParams(
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
            this.addView(p, params);
            TextView loading = new TextView(context);
            TYUiHelper.styleText(loading, "14sp");
            loading.setGravity(Gravity.CENTER);
            loading.setText("正在加载...");
            loading.setTextColor(getResources().getColor(android.R.color.black));
            this.addView(loading);
        }
    }

    class RetryView extends LinearLayout {
        private Button retryBtn;

        public int getRetryBtnId() {
            return retryBtn.getId();
        }

        public RetryView(Context context) {
            this(context, null);
        }

        public RetryView(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.setOrientation(HORIZONTAL);

            TextView message = new TextView(context);
            LayoutParams msgLayoutParams = new LayoutParams(
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
            // Weight 1 lets the message take the spare width, pushing the button to the end of the
            // row.
            msgLayoutParams.weight = 1.0f;
            message.setLayoutParams(msgLayoutParams);
            message.setText("连接失败");
            message.setTextColor(getResources().getColor(android.R.color.black));
            this.addView(message);

            retryBtn = new Button(context);
            // The id only needs to match the lookup in addRetryView, which gets it through
            // getRetryBtnId.
            retryBtn.setId(0x110);
            retryBtn.setText("重试");
            retryBtn.setTextColor(getResources().getColor(android.R.color.black));
            this.addView(retryBtn);
        }
    }
}
