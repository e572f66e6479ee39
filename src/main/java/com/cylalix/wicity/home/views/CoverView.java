/*
 * Displays a background drawable with an animated picture over it. Four bitmaps are decoded at
 * construction, and a CoverAnimManager supplies the matrix and alpha for whichever one is current.
 * start() must run after layout, because it reads the view size, and it begins with bitmap 0. Each
 * draw pass paints the bitmap and calls postAnimation; the manager's onAnimating callback then
 * invalidates, which drives the next pass, and onAnimReset swaps in a random bitmap. enableAnim
 * pauses or resumes that loop.
 */
package com.cylalix.wicity.home.views;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cylalix.wicity.R;
import com.cylalix.wicity.core.BitmapFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CoverView extends FrameLayout {

    /**
     * Tip text size in raw pixels, passed straight to Paint.setTextSize.
     */
    private static final int TIP_TEXT_SIZE = 45;
    /**
     * Fractions of the view width and height that ensureIconLayout uses as the icon's left and top
     * offsets.
     */
    private static final float ICON_LAYOUT_RATE_X = 0.02f;
    private static final float ICON_LAYOUT_RATE_Y = 0.05f;

    protected static final String TAG = CoverView.class.getSimpleName();

    public static final float FROM_SCALE = 1.2F;
    public static final float TO_SCALE = 1.0F;

    private Drawable mIcon;

    private Rect mIconDrawingRect;

    private Rect mTipDrawingRect;

    private Paint mTipPaint;

    private Bitmap mCurrentBitmap;

    private List<Bitmap> mBitmapList;

    private Paint mImgPaint;

    private Paint mLoadingPaint;

    /**
     * Callbacks from the animation manager, which together with drawImg form the redraw loop.
     */
    private final CoverAnimManager.OnAnimationListener mOnAnimationListener = new CoverAnimManager.OnAnimationListener() {

        @Override
        public void onAnimating() {
            // Requests another dispatchDraw, whose drawImg advances the animation again.
            invalidate();
        }

        @Override
        public void onAnimReset() {
            Random random = new Random();
            // Picks any index from 0 to size-1, so 0 to 3 with the four bitmaps init always adds;
            // the same bitmap can be picked twice in a row.
            int index = random.nextInt(mBitmapList.size());
            applyAnim(index);
        }

        @Override
        public void onPaused() {
            // Captures the current frame in the drawing cache that init enabled.
            buildDrawingCache();
        }

    };

    private CoverAnimManager mAnimManager;

    public CoverView(Context context) {
        this(context, null);
    }

    public CoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mIcon = context.getResources().getDrawable(R.drawable.loading_bg);
        mIconDrawingRect = new Rect();
        mTipDrawingRect = new Rect();
        mTipPaint = new Paint();
        mTipPaint.setAntiAlias(true);
        mTipPaint.setTextAlign(Paint.Align.RIGHT);
        mTipPaint.setTextSize(TIP_TEXT_SIZE);
        mTipPaint.setStyle(Paint.Style.FILL);

        mBitmapList = new ArrayList<Bitmap>();

        Resources r = context.getResources();
        // Each image is looked up by drawable name through getResId, and the four are added in
        // order, so index 0 is loading_1.
        Bitmap bitmap1 = BitmapFactory.decodeResource(r, getResId(context, "loading_1"));
        Bitmap bitmap2 = BitmapFactory.decodeResource(r, getResId(context, "loading_2"));
        Bitmap bitmap3 = BitmapFactory.decodeResource(r, getResId(context, "loading_3"));
        Bitmap bitmap4 = BitmapFactory.decodeResource(r, getResId(context, "loading_4"));

        mBitmapList.add(bitmap1);
        mBitmapList.add(bitmap2);
        mBitmapList.add(bitmap3);
        mBitmapList.add(bitmap4);

        setDrawingCacheEnabled(true);

        mAnimManager = new CoverAnimManager();
        mAnimManager.setOnAnimationListener(mOnAnimationListener);

        mImgPaint = new Paint();
        mLoadingPaint = new Paint();
        mLoadingPaint.setAntiAlias(true);
        mLoadingPaint.setTextSize(20);
        mLoadingPaint.setColor(0xffffffff);
        mLoadingPaint.setTextAlign(Paint.Align.CENTER);

        setBackgroundDrawable(mIcon);
    }

    /**
     * Resolves a drawable name to its id in the app's own package resources. Returns -1 if the
     * package cannot be found; getIdentifier itself returns 0 when no drawable has that name.
     */
    public int getResId(Context context, String rName) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        int id = -1;
        try {
            Resources resources = pm.getResourcesForApplication(packageName);
            id = resources.getIdentifier(rName, "drawable", packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return id;
    }

    public void start() {
        int width = getWidth();
        int height = getHeight();
        ensureIconLayout(width, height);

        applyAnim(0);
    }

    private void applyAnim(int index) {
        Bitmap bitmap = mBitmapList.get(index);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        mCurrentBitmap = bitmap;
        // Targets the full view width and two thirds of its height; for a 720 by 1280 view that is
        // 720 by 853, because 1280 * 2 / 3 truncates.
        mAnimManager.applyAnimWithScale(width, height, getWidth(), getHeight() * 2 / 3);
    }

    public void autoChange(boolean auto) {
    }

    public void enableAnim(boolean enable) {
        if (enable) {
            mAnimManager.onResume();
        } else {
            mAnimManager.onPause();
        }
    }

    private void ensureIconLayout(int width, int height) {
        // For a 720 by 1280 view the offsets are 14 (14.4 truncated) and 64, and the icon keeps
        // its intrinsic size at that corner.
        int offset_x = (int) (width * ICON_LAYOUT_RATE_X);
        int offset_y = (int) (height * ICON_LAYOUT_RATE_Y);

        int drawableWidth = mIcon.getIntrinsicWidth();
        int drawableHeight = mIcon.getIntrinsicHeight();
        mIconDrawingRect.set(offset_x, offset_y, offset_x + drawableWidth, offset_y + drawableHeight);
        mIcon.setBounds(mIconDrawingRect);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the bitmap, the tip rectangle and the icon are painted over
        // them, in that order.
        super.dispatchDraw(canvas);
        drawImg(canvas);
        Paint p = mTipPaint;
        p.setColor(0xff000000);

        canvas.drawRect(mTipDrawingRect, p);

        p.setColor(0xffffffff);

        mIcon.draw(canvas);

    }

    private void drawImg(Canvas canvas) {
        Bitmap bitmap = mCurrentBitmap;
        // Nothing to draw or animate until start() has chosen a bitmap.
        if (bitmap == null) {
            return;
        }
        Matrix animMatrix = mAnimManager.getAnimMatrix();

        int alpha = mAnimManager.getAlpha();

        mImgPaint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, animMatrix, mImgPaint);

        // Asks the manager to advance; its onAnimating callback then invalidates, so each frame
        // schedules the next.
        mAnimManager.postAnimation();
    }
}
