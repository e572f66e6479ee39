/*
 * Draws a page indicator for a Workspace. A filled background strip spans the full width, and a
 * bar bitmap one page wide slides across it in proportion to the workspace scroll. setWorkspace
 * and onWorkspaceScrollChanged record the scroll offset and the workspace width, then invalidate;
 * onDraw turns these into the bar position. Without a workspace, 3 pages are assumed. The height
 * comes from the bar drawable unless the parent fixes it exactly.
 */
package com.cylalix.wicity.home.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.cylalix.wicity.R;

public class BarFlowIndicator extends View implements FlowIndicator {

    private Workspace mWorkspace;

    private Bitmap mBitmapBar;
    /**
     * Used only by measureWidth for the wrap-content width, not by drawing.
     */
    private int radius = 2;
    private final Paint mPaintBarbackground = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentScroll = 0;
    /**
     * Workspace width at the last update. While it is 0, the bar is drawn at left 0 instead of
     * dividing by zero.
     */
    private int flowWidth = 0;
    private final int mDensityDpi = Resources.getSystem().getDisplayMetrics().densityDpi;

    private int mBarHeight;

    public BarFlowIndicator(Context context) {
        super(context);
        
        setBarbackgroundColor(0xFFFFFFFF);
    }

    public BarFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BarFlowIndicator);

        // Attribute 0: bar drawable, attribute 1: background color
        BitmapDrawable bar = (BitmapDrawable) typedArray.getDrawable(R.styleable.BarFlowIndicator_bar);
        if (null != bar) {
            mBarHeight = bar.getIntrinsicHeight();
            setBitmapBar(bar.getBitmap());
        }
        
        // Defaults to opaque white, matching the context-only constructor.
        int color = typedArray.getColor(R.styleable.BarFlowIndicator_barbackground, 0xFFFFFFFF);
        setBarbackgroundColor(color);

        typedArray.recycle();
    }

    public void setBarbackgroundColor(int color) {
        mPaintBarbackground.setStyle(Paint.Style.FILL);
        mPaintBarbackground.setColor(color);
        invalidate();
    }

    public void setBitmapBar(Bitmap bitmap) {
        mBitmapBar = bitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = 3;
        if (mWorkspace != null) {
            count = mWorkspace.getChildCount();
        }
        // With a 300 px view, a 600 px workspace and 3 screens, the bar is 100 px wide. Scroll 600
        // (second screen) gives left 100: the scroll is taken as a share of the workspace width.
        int width = this.getWidth() / count;
        int left = flowWidth == 0 ? 0 : currentScroll * width / flowWidth;

        mBitmapBar.setDensity(mDensityDpi);
        
        int height = mBitmapBar.getHeight();
        
        // The strip is as tall as the bar bitmap, not the view, and is drawn first so the bar
        // lands on top.
        canvas.drawRect(0, 0, this.getWidth(), height, mPaintBarbackground);
        // The whole bitmap is scaled into a rectangle one page wide, so the bar stretches or
        // shrinks horizontally to the page share.
        Rect src = new Rect(0, 0, mBitmapBar.getWidth(), height);
        Rect dst = new Rect(left, 0, width + left, height);
        canvas.drawBitmap(mBitmapBar, src, dst, null); // 绘制bitmap
    }

    @Override
    public void onScreenChanged(View newScreen, int position) {
    }

    @Override
    public void setWorkspace(Workspace wspace) {
        mWorkspace = wspace;
        // The width is captured here and refreshed on every scroll callback, so a width of 0
        // before layout is corrected on the first scroll.
        flowWidth = mWorkspace.getWidth();
        invalidate();
    }

    @Override
    public void onWorkspaceScrollChanged(int l, int t, int oldl, int oldt) {
        // Only the horizontal offset matters; the vertical values are ignored.
        currentScroll = l;
        flowWidth = mWorkspace.getWidth();
        invalidate();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
            measureWidth(widthMeasureSpec),
            measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int measureSpec) {
        
        int result = 0;
        
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            int count = 3;
            if (mWorkspace != null) {
                count = mWorkspace.getChildCount();
            }
            
            // With 3 pages and radius 2, this is 12 + 4 + 1 = 17 px plus padding.
            result = getPaddingLeft() + getPaddingRight()
                    + (count * 2 * radius) + (count - 1) * radius + 1;

            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        
        int result = 0;
        
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // mBarHeight stays 0 when the layout gave no bar drawable.
            result = mBarHeight;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }
    
}
