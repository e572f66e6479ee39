/*
 * Keeps a crash report across a restart so the user can choose to send it. The file name
 * REPORT_FILE is the only link between the crashing process and the next one. onCreate chains a
 * default uncaught-exception handler that writes the file. It also registers lifecycle callbacks
 * that check for the file on each resume. Subclasses supply the URL and a Bundle of strings and an
 * icon id under fixed keys, which both saveReport and showReportDialog read.
 */
package com.cylalix.wicity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import org.apache.http.entity.StringEntity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import com.cylalix.wicity.core.net.OnLoadListener;
import com.cylalix.wicity.core.net.ResourceLoader;

/**
 * Application base that catches crashes: the report of an uncaught exception is written to a file
 * and the exception handed on to the previous handler (which ends the process). On the next start,
 * the first screen that shows asks the user, in a dialog built from getCrashResources(), whether to
 * send it; "report" POSTs it as text to getReportUrl().
 */
public abstract class CrashReportingApplication extends Application {

	private static final String REPORT_FILE = "crash_report.txt";

	public abstract String getReportUrl();

	public abstract Bundle getCrashResources();

	@Override
	public void onCreate() {
		super.onCreate();
		// Read before replacing it so the crash still reaches the handler installed earlier; if
		// none was installed, nothing runs after the report is written.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				saveReport(thread, ex);
				if (previous != null) {
					previous.uncaughtException(thread, ex);
				}
			}
		});
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity activity) {
				// Checked on every resume until a report is found, so the dialog appears on
				// whichever screen the user reaches first.
				if (new File(getFilesDir(), REPORT_FILE).exists()) {
					// Unregistered before the dialog so it shows at most once per process; if the
					// user backs out of the dialog, neither button runs, the file stays and the
					// question comes again in the next process.
					unregisterActivityLifecycleCallbacks(this);
					showReportDialog(activity);
				}
			}

			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	/**
	 * Runs on the crashing thread inside the handler; every failure is swallowed so writing the
	 * report can never stop the crash from going on.
	 */
	private void saveReport(Thread thread, Throwable ex) {
		try {
			Bundle res = getCrashResources();
			StringWriter text = new StringWriter();
			PrintWriter out = new PrintWriter(text);
			// The subject and text strings lead the report, followed by time, package, device,
			// thread name and the stack trace with its causes.
			out.println(res.getString("RES_EMAIL_SUBJECT"));
			out.println(res.getString("RES_EMAIL_TEXT"));
			out.println("time: " + new Date());
			out.println("package: " + getPackageName());
			out.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
			out.println("thread: " + thread.getName());
			ex.printStackTrace(out);
			out.flush();
			// Not opened in append mode, so a new crash replaces any report not yet sent.
			FileOutputStream file = new FileOutputStream(new File(getFilesDir(), REPORT_FILE));
			file.write(text.toString().getBytes("UTF-8"));
			file.close();
		} catch (Exception e) {
			// the report is lost; the crash itself goes on to the previous handler
		}
	}

	private void showReportDialog(Activity activity) {
		final File file = new File(getFilesDir(), REPORT_FILE);
		Bundle res = getCrashResources();
		new AlertDialog.Builder(activity)
				.setIcon(res.getInt("RES_DIALOG_ICON"))
				.setTitle(res.getString("RES_DIALOG_TITLE"))
				.setMessage(res.getString("RES_DIALOG_TEXT"))
				.setPositiveButton(res.getString("RES_BUTTON_REPORT"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sendReport(file);
					}
				})
				.setNegativeButton(res.getString("RES_BUTTON_CANCEL"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancel discards the report for good; it is not offered again.
						file.delete();
					}
				}).show();
	}

	/**
	 * Reads the whole file into a buffer sized from its length and hands it to ResourceLoader as a
	 * UTF-8 text/plain body for getReportUrl().
	 */
	private void sendReport(final File file) {
		try {
			FileInputStream in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int n = 0;
			while (n < data.length) {
				n += in.read(data, n, data.length - n);
			}
			in.close();
			StringEntity entity = new StringEntity(new String(data, "UTF-8"), "UTF-8");
			entity.setContentType("text/plain; charset=utf-8");
			ResourceLoader.getInstance(getApplicationContext()).startLoadingResource(getReportUrl(), entity,
					new OnLoadListener() {
						// Any data callback counts as delivered; the response body is not looked
						// at.
						public void data(byte[] data, int length, String url, int id) {
							file.delete();
						}

						public void error(int errorCode, String description, String failingUrl, int id) {
							// kept: the user is asked again on the next start
						}
					});
		} catch (Exception e) {
			// A report that cannot be read or handed over is dropped rather than asked about
			// again.
			file.delete();
		}
	}
}
