/*
 * Scales the view's matrix about its centre in two phases lasting 400 ms in total. Fill-after
 * keeps the final near-zero scale, so the view stays hidden once the animation ends.
 */
package com.cylalix.wicity.common.views;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * "Television switched off": the view shrinks to a thin horizontal line in the first half, then
 * the line shrinks to a point at the centre.
 */
public class TVOffAnimation extends Animation {
	private float mCenterX;
	private float mCenterY;

	public TVOffAnimation() {
		setDuration(400);
		setFillAfter(true);
		setInterpolator(new AccelerateInterpolator());
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The centre comes from the view's own size and is set by initialize before the first
		// frame.
		mCenterX = width / 2f;
		mCenterY = height / 2f;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float scaleX;
		float scaleY;
		if (interpolatedTime < 0.5f) {
			scaleX = 1f;
			// The floor of 0.01 keeps a visible line, e.g. an interpolated time of 0.25 gives
			// scaleY 0.5.
			scaleY = Math.max(0.01f, 1f - interpolatedTime * 2f);
		} else {
			// An interpolated time of 0.75 gives scaleX 0.5, and 1 gives 0.
			scaleX = Math.max(0f, 1f - (interpolatedTime - 0.5f) * 2f);
			scaleY = 0.01f;
		}
		t.getMatrix().setScale(scaleX, scaleY, mCenterX, mCenterY);
	}
}
