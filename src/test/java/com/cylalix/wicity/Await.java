/*
 * Polling helpers for the tests: await checks a condition and, while it fails, idles the main
 * looper and sleeps 20 ms, failing after 15 s. The other waits are conditions built on live
 * threads or on started activities.
 */
package com.cylalix.wicity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

/** Waits of the tests of every area, idling the main looper (15 s at most). */
public final class Await {

	private Await() {
	}

	/**
	 * The condition is tried before any idling, so one that already holds returns at once; on
	 * timeout fail throws, which ends the loop.
	 */
	public static void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Waits until no download worker is alive, so none writes into the next test's provider. */
	public static void awaitTransfersEnded() throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Download workers are recognised only by a thread name beginning with download-.
				for (Thread t : Thread.getAllStackTraces().keySet()) {
					if (t.getName().startsWith("download-") && t.isAlive()) {
						return false;
					}
				}
				return true;
			}
		});
	}

	/**
	 * Waits until no ResourceLoader or AsyncTask worker runs a task, on two looks in a row with the
	 * main looper idled between them, so no late answer reaches a screen after its test.
	 */
	public static void awaitLoadsEnded() throws Exception {
		// A one-element array lets the callback keep its quiet count between calls.
		final int[] quiet = new int[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
					String name = t.getKey().getName();
					if ((name.equals("ResourceLoader") || name.startsWith("AsyncTask #")) && !waitsForTask(t.getValue())) {
						quiet[0] = 0;
						return false;
					}
				}
				// One quiet look is not enough, since idling the main looper between looks may
				// hand a worker new work; two in a row are needed, and any busy worker resets the
				// count.
				return ++quiet[0] == 2;
			}
		});
	}

	private static boolean waitsForTask(StackTraceElement[] stack) {
		for (StackTraceElement frame : stack) {
			// A pool thread inside getTask is parked waiting for its next task rather than running
			// one.
			if (frame.getMethodName().equals("getTask")) {
				return true;
			}
		}
		return false;
	}

	/** Waits for the activity to start another one and returns its intent. */
	public static Intent awaitNext(final Activity a) throws Exception {
		final Intent[] next = new Intent[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Reads the start queue of this activity only.
				next[0] = shadowOf(a).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}
}
