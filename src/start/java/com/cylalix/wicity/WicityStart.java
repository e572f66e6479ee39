/*
 * The start: runs the launcher activity in its host, Robolectric, against the backend stand-in,
 * follows the screens it opens, prints the texts on each and writes a PNG of each to target/.
 * It does the host's part only: it starts what the app asks to start and, when a screen waits for
 * the user, taps its first button once. Run it with the README's start command.
 */
package com.cylalix.wicity;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cylalix.stub.Backend;
import com.cylalix.wicity.home.WicityLaunchActivity;

/**
 * NATIVE graphics mode makes drawing into a bitmap give real pixels, and the qualifiers fix a 360
 * by 640 dp screen at xhdpi, so every picture has the same size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WicityStart {

	/**
	 * Most activities followed in one run, so a chain of screens that keeps starting new ones
	 * still ends.
	 */
	private static final int MAX_SCREENS = 4;
	/**
	 * Picture counter kept across both runs, so file numbers keep rising.
	 */
	private int shot;

	@Test
	public void start() throws Exception {
		Backend.start();
		// Both runs share one application within this test, so the second starts with whatever the
		// first left behind.
		for (int run = 1; run <= 2; run++) {
			System.out.println("==== run " + run + " of the app");
			Intent next = new Intent(RuntimeEnvironment.getApplication(), WicityLaunchActivity.class);
			for (int screen = 0; screen < MAX_SCREENS && next != null; screen++) {
				// The class is loaded by the name in the started intent, and setup() takes the
				// activity through create, start and resume with that intent.
				Activity activity = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				Intent started = waitForNext(activity, 15000);
				show(activity);
				// Only a screen that started nothing within 15 s counts as waiting for the user.
				if (started == null) {
					View button = firstButton(activity.getWindow().getDecorView());
					if (button != null) {
						System.out.println("  (tapping \"" + ((TextView) button).getText() + "\")");
						button.performClick();
						started = waitForNext(activity, 5000);
					}
				}
				// An intent without a component names no class to build, so it ends the run, just
				// as no start at all does.
				next = started != null && started.getComponent() != null ? started : null;
			}
		}
	}

	/**
	 * Polls until the deadline: each round idles the main looper so that posted work runs, then
	 * takes the next start recorded on the application; the 100 ms sleeps give background threads
	 * time. Returns null when nothing started in time.
	 */
	private Intent waitForNext(Activity activity, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (started != null) {
				return started;
			}
			Thread.sleep(100);
		}
		return null;
	}

	private void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("---- screen " + activity.getClass().getSimpleName());
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.print(texts);
		// A view that was never laid out has zero size, and Bitmap.createBitmap refuses zero
		// dimensions, so no picture is made then.
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// Names come out like start-1-WicityLaunchActivity.png; the target folder has to exist
			// already.
			File file = new File("target", "start-" + (++shot) + "-" + activity.getClass().getSimpleName() + ".png");
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("  picture: " + file.getPath());
		}
	}

	/**
	 * Depth first in child order; an invisible or gone view hides its whole subtree, and empty
	 * texts are skipped. Buttons are TextViews, so their labels are printed too.
	 */
	private void collectTexts(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}

	/**
	 * Depth first in child order, returning the first visible Button; image buttons are not
	 * Buttons, so they are never chosen.
	 */
	private View firstButton(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof Button) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = firstButton(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
