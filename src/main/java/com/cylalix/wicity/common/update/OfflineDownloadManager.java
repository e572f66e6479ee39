/*
 * Keeps one singleton that maps task ids to worker threads. Starting a task under an id first
 * flags any earlier task with that id as cancelled, so the map holds at most one entry per id.
 * Each Task thread streams the URL into a file in app storage and posts its callbacks through a
 * main-looper Handler. When it is done it removes its own map entry. Cancelling sets a volatile
 * flag that is checked between reads, so a thread stops only after its current read returns.
 */
package com.cylalix.wicity.common.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cylalix.wicity.common.download.DownloadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Downloads the client update APK in the background, reports start, progress (percent), complete,
 * cancal and error to the caller's OfflineDownloadEvent on the main thread, each with the task id,
 * and hands the finished APK to the package installer.
 */
public class OfflineDownloadManager {

	private static OfflineDownloadManager sInstance;

	private final Context mContext;
	/**
	 * Every event callback and the installer hand-off is posted here, so the caller's event always
	 * runs on the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Guarded by this object's monitor; the synchronized methods and the finally block in Task
	 * lock the same instance.
	 */
	private final HashMap<Integer, Task> mTasks = new HashMap<Integer, Task>();

	private OfflineDownloadManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized OfflineDownloadManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new OfflineDownloadManager(context);
		}
		return sInstance;
	}

	/** The only caller passes false for flag; its meaning is not known, so it is not used. */
	public synchronized void startDownloadTask(int id, String url, OfflineDownloadEvent event, boolean flag) {
		// The old task is only flagged, not joined, so its thread may still post a callback or two
		// before it sees the flag.
		cancelDownloadTask(id);
		Task task = new Task(id, url, event);
		mTasks.put(id, task);
		task.start();
	}

	public synchronized void cancelDownloadTask(int id) {
		Task task = mTasks.remove(id);
		if (task != null) {
			task.cancelled = true;
		}
	}

	private class Task extends Thread {
		final int id;
		final String url;
		final OfflineDownloadEvent event;
		volatile boolean cancelled;

		Task(int id, String url, OfflineDownloadEvent event) {
			this.id = id;
			this.url = url;
			this.event = event;
		}

		@Override
		public void run() {
			post(0, 0);
			File dir = mContext.getExternalFilesDir(null);
			// The name is the last path segment, e.g. ".../app-2.apk" gives "app-2.apk"; any name
			// not ending in .apk is replaced by wicity_update.apk.
			String name = url.substring(url.lastIndexOf('/') + 1);
			final File file = new File(dir != null ? dir : mContext.getFilesDir(),
					name.endsWith(".apk") ? name : "wicity_update.apk");
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					// A non-200 status reports error with that status as the value, while an
					// exception reports -1.
					post(4, conn.getResponseCode());
					return;
				}
				// Without a length header this is -1, so progress stays at 0 until the final 100.
				long total = conn.getContentLength();
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				long done = 0;
				int n, percent = 0;
				while (!cancelled && (n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					done += n;
					// Scaled to 99 so that 100 is sent only after the stream ends, e.g. 5000 of
					// 10000 bytes gives 49. A value is posted only when it rises, so each percent
					// fires at most once.
					int p = total > 0 ? (int) (done * 99 / total) : 0;
					if (p > percent) {
						percent = p;
						post(1, p);
					}
				}
				out.close();
				in.close();
				// On cancel the partial file is deleted and only cancal is reported, never
				// complete.
				if (cancelled) {
					file.delete();
					post(3, 0);
					return;
				}
				post(1, 100);
				post(2, 0);
				// The Handler queue runs in order, so the event sees complete before the installer
				// opens.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						DownloadUtils.onOpen(mContext, file.getAbsolutePath());
					}
				});
			} catch (Exception e) {
				file.delete();
				post(4, -1);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
				// Removes the entry only while it is still this task, so a newer task under the
				// same id stays in the map.
				synchronized (OfflineDownloadManager.this) {
					if (mTasks.get(id) == this) {
						mTasks.remove(id);
					}
				}
			}
		}

		/** kind: 0 start, 1 progress, 2 complete, 3 cancal, 4 error. */
		private void post(final int kind, final int value) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Any kind outside 0 to 3 falls through to error.
					switch (kind) {
					case 0: event.start(id); break;
					case 1: event.progress(id, value); break;
					case 2: event.complete(id); break;
					case 3: event.cancal(id); break;
					default: event.error(id, value); break;
					}
				}
			});
		}
	}
}
