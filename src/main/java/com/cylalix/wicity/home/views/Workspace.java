/*
 * Lays its children side by side, each as large as the workspace, and shows one by scrolling
 * itself by whole widths. A drag scrolls directly; lifting the finger or calling snapToScreen
 * starts a Scroller, which computeScroll advances frame by frame. Every scroll change and every
 * new target screen goes on to the attached flow indicator, which gets this workspace when it is
 * attached.
 */
package com.cylalix.wicity.home.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.cylalix.wicity.R;

/**
 * Horizontal pager: one full-width child per screen, swiped with the finger and snapped to a
 * screen. The first screen shown is the attribute defaultScreen.
 */
public class Workspace extends ViewGroup {

	private final Scroller mScroller;
	/**
	 * Distance in pixels a finger must move sideways before the drag is taken away from the
	 * children.
	 */
	private final int mTouchSlop;
	/**
	 * Target screen, set the moment a slide starts rather than when it ends.
	 */
	private int mCurrentScreen;
	/**
	 * Where the gesture began, for the swipe test; mLastX is the previous move, for each scroll
	 * step.
	 */
	private float mDownX;
	private float mLastX;
	private FlowIndicator mFlowIndicator;

	public Workspace(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Workspace);
		mCurrentScreen = a.getInt(R.styleable.Workspace_defaultScreen, 0);
		a.recycle();
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Child i spans x from i*width to (i+1)*width, so screen i is shown at scrollX
			// i*width.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// A size change recomputes the scroll, which also brings into view defaultScreen or a
		// screen set while the width was still 0.
		if (changed) {
			scrollTo(mCurrentScreen * width, 0);
		}
	}

	/** Shows the screen at once (clamped to the children), also before the first layout. */
	public void setCurrentScreen(int screen) {
		mScroller.forceFinished(true);
		// Clamped to the children: with 3 children, 5 becomes 2 and -1 becomes 0.
		mCurrentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		scrollTo(mCurrentScreen * getWidth(), 0);
		onScreenChanged(mCurrentScreen);
	}

	/** Slides to the screen. */
	public void snapToScreen(int screen) {
		mCurrentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		int dx = mCurrentScreen * getWidth() - getScrollX();
		// Takes 2 ms per pixel, at most 600 ms: 100 px slides in 200 ms, a full 360 px screen in
		// 600.
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 600));
		invalidate();
		// The indicator hears of the target at once, before the slide ends.
		onScreenChanged(mCurrentScreen);
	}

	public void setFlowIndicator(FlowIndicator indicator) {
		mFlowIndicator = indicator;
		indicator.setWorkspace(this);
		onScreenChanged(mCurrentScreen);
	}

	/** Tells the indicator which screen is now shown. */
	protected void onScreenChanged(int screen) {
		if (mFlowIndicator != null && screen >= 0) {
			mFlowIndicator.onScreenChanged(getChildAt(screen), screen);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mFlowIndicator != null) {
			mFlowIndicator.onWorkspaceScrollChanged(l, t, oldl, oldt);
		}
	}

	@Override
	public void computeScroll() {
		// While the scroller runs, each draw moves the scroll one step and postInvalidate asks for
		// the next draw, until the slide is done.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = mLastX = ev.getX();
			// A down during a running slide is taken, so onTouchEvent can stop the slide.
			return !mScroller.isFinished();
		}
		// A move beyond the slop takes over the gesture; onTouchEvent then never sees the down, so
		// its position is stored here.
		return ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - mDownX) > mTouchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mDownX = mLastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int max = (getChildCount() - 1) * getWidth();
			// The finger's step moves the scroll the other way, kept between 0 and (children - 1)
			// * width, e.g. 720 for three 360 px screens.
			scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) (mLastX - x))), 0);
			mLastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int width = getWidth();
			// A swipe longer than a quarter of the width changes screen: on 360 px a move of -100
			// goes to the next one. Otherwise the nearest screen is chosen, e.g. (200 + 180) / 360
			// = 1 for scrollX 200, and a width of 0 keeps the current one instead of dividing by
			// zero.
			if (x - mDownX < -width / 4) {
				snapToScreen(mCurrentScreen + 1);
			} else if (x - mDownX > width / 4) {
				snapToScreen(mCurrentScreen - 1);
			} else {
				snapToScreen(width == 0 ? mCurrentScreen : (getScrollX() + width / 2) / width);
			}
			break;
		}
		// Returning true keeps the rest of the gesture coming here.
		return true;
	}
}
