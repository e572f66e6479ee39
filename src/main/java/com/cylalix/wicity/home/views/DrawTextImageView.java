/*
 * Draws a bold white character over the normal image once setDrawText has supplied it.
 */
package com.cylalix.wicity.home.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * ImageView that can draw a single character centered over its image.
 */
public class DrawTextImageView extends ImageView {
	private boolean isDrawText = false;

	private Character mCharacter;

	public DrawTextImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DrawTextImageView(Context context) {
		this(context, null);
	}

	public DrawTextImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Stores the character and turns drawing on; postInvalidate allows the call from a non-UI
	 * thread, and the redraw happens on the UI thread.
	 */
	public void setDrawText(Character character) {
		mCharacter = character;
		isDrawText = true;
		this.postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isDrawText) {
			Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG
					| Paint.DEV_KERN_TEXT_FLAG);
			textPaint.setColor(getResources().getColor(android.R.color.white));
			setTextSize(30, textPaint);

			textPaint.setTypeface(Typeface.DEFAULT_BOLD);

			textPaint.setStrokeWidth(10);

			Rect rect = new Rect();

			textPaint.getTextBounds(mCharacter.toString(), 0, 1, rect);

			// Centers by glyph bounds: in a 100 by 100 view, a 20 by 30 glyph is drawn at x 40
			// with its baseline at y 65.
			canvas.drawText(mCharacter.toString(),
					(this.getWidth() - rect.width()) / 2,
					(this.getHeight() + rect.height()) / 2, textPaint);
		}
	}

	/**
	 * Converts sp to pixels with the system display metrics; 30sp at a scaled density of 2 gives
	 * 60px, truncated to an int.
	 */
	private void setTextSize(int textSize, Paint paint) {
		Resources r = Resources.getSystem();
		int spValue = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, textSize, r.getDisplayMetrics());
		paint.setTextSize(spValue);
	}

}
