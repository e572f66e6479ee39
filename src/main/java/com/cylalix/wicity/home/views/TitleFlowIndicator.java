/*
 * Draws the titles from a TitleProvider at places derived from the workspace's scroll, which the
 * workspace pushes in through onWorkspaceScrollChanged, and marks the screen it reports through
 * onScreenChanged. Nothing is drawn until both setWorkspace and setTitleProvider have been called.
 * Taps are handed back to the workspace, which clamps the screen asked for.
 */
package com.cylalix.wicity.home.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Title strip over a Workspace: the titles of the screens side by side, a third of the width apart,
 * sliding with the workspace; the current one is bold in the selected colour and underlined. A tap
 * on the left or right third goes to the screen before or after.
 */
public class TitleFlowIndicator extends View implements ITitleFlowIndicator {

	private static final int TEXT_COLOR = 0xFF666666;
	private static final int SELECTED_COLOR = 0xFF0A3959;
	private static final int FOOTER_COLOR = 0xFF2F8FD8;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Pixels per dp, used for the 16 dp text, the 40 dp height and the 1 dp and 4 dp bars.
	 */
	private final float mDensity;
	private Workspace mWorkspace;
	private TitleProvider mTitleProvider;
	private int mCurrentPosition;
	/**
	 * Workspace scroll in pixels, turned into a fractional screen position in onDraw.
	 */
	private int mScrollX;

	public TitleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		mPaint.setTextSize(16 * mDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTitleProvider(TitleProvider provider) {
		mTitleProvider = provider;
		invalidate();
	}

	public int getCurrentPosition() {
		return mCurrentPosition;
	}

	public void setWorkspace(Workspace workspace) {
		mWorkspace = workspace;
		invalidate();
	}

	public void onScreenChanged(View v, int pos) {
		mCurrentPosition = pos;
		invalidate();
	}

	public void onWorkspaceScrollChanged(int l, int t, int oldl, int oldt) {
		mScrollX = l;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the whole width offered and 40 dp of height, or less when the parent's height spec
		// limits it.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (40 * mDensity), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mWorkspace == null || mTitleProvider == null) {
			return;
		}
		int width = getWidth();
		// Screen position as a fraction: a 360 px workspace scrolled to 540 gives 1.5; before the
		// workspace has a width, the last reported screen is used.
		float pos = mWorkspace.getWidth() == 0 ? mCurrentPosition : (float) mScrollX
				/ mWorkspace.getWidth();
		// Baseline that centres the text vertically, since ascent is negative and descent
		// positive.
		float y = getHeight() / 2 - (mPaint.ascent() + mPaint.descent()) / 2;
		for (int i = 0; i < mWorkspace.getChildCount(); i++) {
			boolean selected = i == Math.round(pos);
			mPaint.setColor(selected ? SELECTED_COLOR : TEXT_COLOR);
			mPaint.setFakeBoldText(selected);
			// Titles lie a third of the strip apart, and a shown screen's title sits in the
			// centre: on a 360 px strip at position 1.5, title 1 lands at x 120 and title 2 at
			// 240, and Math.round(1.5) makes 2 the selected one.
			canvas.drawText(mTitleProvider.getTitle(i), width / 2 + (i - pos) * width / 3, y, mPaint);
		}
		mPaint.setColor(FOOTER_COLOR);
		float h = getHeight();
		canvas.drawRect(0, h - mDensity, width, h, mPaint);
		// The thick bar covers the middle third, under the title of the screen the workspace rests
		// on.
		canvas.drawRect(width / 3, h - 4 * mDensity, width * 2 / 3, h, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && mWorkspace != null) {
			if (event.getX() < getWidth() / 3) {
				mWorkspace.snapToScreen(mCurrentPosition - 1);
			} else if (event.getX() > getWidth() * 2 / 3) {
				mWorkspace.snapToScreen(mCurrentPosition + 1);
			}
		}
		// Consuming every event, the down included, is what brings the up that carries the tap to
		// this view.
		return true;
	}
}
