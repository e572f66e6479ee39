/*
 * Sends a down and an up at one point into a button's parent frame, so the tap passes through the
 * frame's own touch dispatch rather than a direct performClick.
 */
package com.cylalix.wicity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Taps of the tests of every area, given as a finger gives them. */
public final class Touch {

	private Touch() {
	}

	/** Taps the middle of the word that lies over an image button; the word is (part of) the button's description. */
	public static void tapWord(View button) {
		// The button's parent must be a ViewGroup whose second child is the TextView; otherwise
		// the casts fail.
		ViewGroup frame = (ViewGroup) button.getParent();
		TextView word = (TextView) frame.getChildAt(1);
		assertTrue(button.getContentDescription().toString().contains(word.getText()));
		// Centre of the word in the frame's coordinates, which is where the frame's dispatch
		// expects the point.
		float x = word.getLeft() + word.getWidth() / 2f;
		float y = word.getTop() + word.getHeight() / 2f;
		frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		// A view performs its click from a message posted after the up, so the looper is idled to
		// run it before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
