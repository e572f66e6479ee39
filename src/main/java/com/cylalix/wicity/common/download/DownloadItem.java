/*
 * Renders one DownloadCategoryInfo as a list row and lets its button change the download.
 * setDownloadInfo stores the info and redraws every view from it. The button's listener reads that
 * stored info at click time, so it always acts on the row last bound. It only asks DownloadManager
 * to change the row's control and status.
 */
package com.cylalix.wicity.common.download;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylalix.wicity.R;

/**
 * One row of the download list: name, progress, status and, while the download is not completed,
 * a pause / resume button.
 */
public class DownloadItem extends RelativeLayout {

	private final TextView mName;
	private final ProgressBar mProgress;
	private final TextView mProgressText;
	private final Button mPauseStart;
	private DownloadCategoryInfo mInfo;

	public DownloadItem(Context context) {
		super(context);
		inflate(context, R.layout.download_child_item, this);
		// The button must not take focus, or the list never reports clicks and long presses on the row.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		mName = (TextView) findViewById(R.id.domain);
		mProgress = (ProgressBar) findViewById(R.id.download_progress);
		mProgressText = (TextView) findViewById(R.id.progress_text);
		mPauseStart = (Button) findViewById(R.id.download_pause_startbtn);
		mPauseStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A row never bound, or bound to null, ignores the button.
				if (mInfo == null) {
					return;
				}
				// Paused rows are resumed; any other status, pending included, is paused.
				if (mInfo.getStatus() == Downloads.STATUS_RUNNING_PAUSED) {
					DownloadManager.startDownload(getContext().getContentResolver(), mInfo.getDownloadId());
				} else {
					DownloadManager.pauseDownload(getContext().getContentResolver(), mInfo.getDownloadId());
				}
			}
		});
	}

	public void setDownloadInfo(DownloadCategoryInfo info) {
		mInfo = info;
		if (info == null) {
			return;
		}
		Context context = getContext();
		int status = info.getStatus();
		long total = info.getTotalBytes();
		long current = info.getCurrentBytes();
		boolean running = !Downloads.isStatusCompleted(status);
		mName.setText(info.getName() != null ? info.getName() : context.getString(R.string.download_unknown_title));
		mProgress.setVisibility(running ? View.VISIBLE : View.GONE);
		// An unknown size (zero or negative, as the -1 default) gives a spinning bar instead of a
		// percentage.
		mProgress.setIndeterminate(total <= 0);
		if (total > 0) {
			mProgress.setMax(100);
			// Multiplied as a long before dividing, so large files do not overflow: 250 of 1000
			// bytes gives 25.
			mProgress.setProgress((int) (current * 100 / total));
		}
		String text = context.getString(statusText(status));
		if (running) {
			// Unfinished rows add sizes, such as "1.0 MB/4.0 MB", or only the bytes so far when
			// the total is unknown.
			text += "  " + Formatter.formatFileSize(context, current)
					+ (total > 0 ? "/" + Formatter.formatFileSize(context, total) : "");
		}
		mProgressText.setText(text);
		mPauseStart.setVisibility(running ? View.VISIBLE : View.GONE);
		mPauseStart.setText(status == Downloads.STATUS_RUNNING_PAUSED ? R.string.download_menu_restart
				: R.string.download_menu_pause);
	}

	/**
	 * Success is tested first because isStatusSuccess decides it rather than one listed value; any
	 * status not listed reads as a generic error.
	 */
	private static int statusText(int status) {
		if (Downloads.isStatusSuccess(status)) {
			return R.string.download_success;
		}
		switch (status) {
		case Downloads.STATUS_PENDING:
			return R.string.download_pending;
		case Downloads.STATUS_RUNNING:
			return R.string.download_running;
		case Downloads.STATUS_RUNNING_PAUSED:
			return R.string.download_running_paused;
		case Downloads.STATUS_FILE_ERROR:
			return R.string.download_file_error;
		default:
			return R.string.download_error;
		}
	}
}
