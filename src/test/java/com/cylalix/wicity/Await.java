package com.cylalix.wicity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

/** Waits of the tests of every area, idling the main looper (15 s at most). */
public final class Await {

	private Await() {
	}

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
				for (Thread t : Thread.getAllStackTraces().keySet()) {
					if (t.getName().startsWith("download-") && t.isAlive()) {
						return false;
					}
				}
				return true;
			}
		});
	}

	/** Waits for the activity to start another one and returns its intent. */
	public static Intent awaitNext(final Activity a) throws Exception {
		final Intent[] next = new Intent[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(a).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}
}
