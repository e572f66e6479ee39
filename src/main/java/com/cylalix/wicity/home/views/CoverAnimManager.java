/*
 * Computes, per call, the matrix and alpha for a cover image; it draws nothing itself.
 * applyAnimWithScale chooses a horizontal pan for landscape sources or a centred zoom for the
 * rest, then starts the clock. Each postAnimation call rebuilds the matrix from the base matrix
 * for the current wall-clock time and reports through the listener whether the cycle is running,
 * finished or paused; the caller then reads getAnimMatrix and getAlpha. A cycle is a 1 s fade-in,
 * a 3 s pan or zoom, and a 1 s fade-out. onPause stores the elapsed time and onResume backdates
 * the clock by it.
 */
package com.cylalix.wicity.home.views;

import android.graphics.Matrix;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/*
 * 广告动画管理类
 */
public class CoverAnimManager {
    
    public static final byte TYPE_TRANS = 0;
    public static final byte TYPE_SCALE = 1;
    
    /**
     * The zoom runs from 1.2 times the fit scale down to exactly the fit scale.
     */
    public static final float TO_SCALE = 1.0f;
    public static final float FROM_SCALE = 1.2f;
    
    /**
     * Length in milliseconds of the pan or zoom phase, which falls between the fade-in and the
     * fade-out.
     */
    private final static long sAnimDuration = 3000;
    private final static int sAlphaRank = 255;
    private final static long sFadeDuration = 1000;
    
    //是否已经暂停
    private boolean mIsPaused = false;
    //同步时钟
    private long mStartTime;
    //暂停状态下的动画执行时间
    private long mPausedTime;
    //渐变器
    private Interpolator mInterpolator = new LinearInterpolator();
    //画布矩阵
    private Matrix mAnimMatrix = new Matrix();
    //动画状态监听器
    private OnAnimationListener mOnAnimationListener;
    //动画偏移像素
    private float mTransDistance;
    //基础矩阵
    private Matrix mBaseMatrix = new Matrix();
    //动画透明度
    private int mAlpha;
    //动画类型
    private byte mAnimType;
    //缩放比例
    private float mFromScale;
    private float mToScale;
    //缩放进度
    private float mTotalScale;
    //缩放中心（目标区域中心）
    private float mFromX;
    private float mFromY;
    
    /**
     * 设置状态监听器
     * @param onAnimationListener
     */
    public void setOnAnimationListener(OnAnimationListener onAnimationListener) {
        this.mOnAnimationListener = onAnimationListener;
    }
    
    /**
     * 获得当前的基本矩阵
     * @return
     */
    public Matrix getAnimMatrix() {
        return mAnimMatrix;
    }
    
    /**
     * 获得当前透明度
     * @return
     */
    public int getAlpha() {
        return mAlpha;
    }
    
    
    
    /**
     * 初始化，计算出相关参数
     * @param sWidth
     * @param sHeight
     * @param dWidth
     * @param dHeight
     */
    public void applyAnimWithScale(int sWidth, int sHeight, int dWidth, int dHeight) {
        //初始化当前
        mPausedTime = 0;
        //计算基本矩阵
        computeBase(sWidth, sHeight, dWidth, dHeight);
        //应用到动画
        applyAnimation();
    }
    
    /**
     * 计算基本矩阵
     */
    private void computeBase(int sWidth, int sHeight, int dWidth, int dHeight) {
        
        mBaseMatrix.reset();
        
        // Landscape source: it is scaled to the destination height and panned. For example, source
        // 800x400 into 480x320 gives scale 0.8, a 640 px width and a 160 px pan. A square source
        // takes the zoom branch.
        if (sWidth > sHeight) {
            //只是做偏移
            float scale = (float) dHeight / (float) sHeight;
            mBaseMatrix.postScale(scale, scale, 0, 0);
            //以宽为准，按比例缩放
            mTransDistance = ((float) sWidth * scale) - (float) dWidth;
            mAnimType = TYPE_TRANS;
        } else {
            //做缩放和偏移
            int offsetX = (dWidth - sWidth) / 2;
            int offsetY = (dHeight - sHeight) / 2;
            
            mBaseMatrix.postTranslate(offsetX, offsetY);
            //以目标中心缩放，保持居中
            mFromX = dWidth / 2f;
            mFromY = dHeight / 2f;
            
            //基础缩放
            float fromUWScale = FROM_SCALE * (float) dWidth / (float) sWidth;
            float fromUHScale = FROM_SCALE * (float) dHeight / (float) sHeight;
            float fromScale;
            // The axis follows the destination shape: source 400x600 into 480x320 uses the width,
            // giving from 1.44, to 1.2 and a total of -0.24.
            if (dWidth > dHeight) {
                fromScale = fromUWScale;
            } else {
                fromScale = fromUHScale;
            }
            //产生缩放目标
            float toUWScale = TO_SCALE * (float) dWidth / (float) sWidth;
            float toUHScale = TO_SCALE * (float) dHeight / (float) sHeight;
            float toScale;
            if (dWidth > dHeight) {
                toScale = toUWScale;
            } else {
                toScale = toUHScale;
            }
            
            mFromScale = fromScale;
            mToScale = toScale;
            mTotalScale = mToScale - mFromScale;
            mAnimType = TYPE_SCALE;
        }
        
    }
    
    /**
     * 在动画帧状态中应用基础的缩放和偏移
     */
    private void applyAnimation() {
        // Backdating by the paused time continues the cycle where it stopped; after a completed
        // cycle mPausedTime is 0, so the cycle restarts.
        mStartTime = System.currentTimeMillis() - mPausedTime;
        postAnimation();
    }
    
    /**
     * 使用动画消息
     */
    public void postAnimation() {
        // Every call starts from a copy of the base matrix, so scales and offsets never pile up
        // across calls.
        if (!mIsPaused) {
            //复制基本状态
            mAnimMatrix.set(mBaseMatrix);
            //计算出当前进度状态
            long currentDraw = System.currentTimeMillis();
            // At 2500 ms elapsed, fade-in is 2.5, transform is 0.5 and fade-out is -2.5, so only
            // the half-way pan or zoom applies.
            float fadeInTime = (float) (currentDraw - mStartTime) / (float) sFadeDuration;
            float fadeOutTime = (float) (currentDraw - mStartTime - sFadeDuration - sAnimDuration)
                    / (float) sFadeDuration;
            float transFormTime = (float) (currentDraw - mStartTime - sFadeDuration)
                    / (float) sAnimDuration;
            
            boolean isInAnim = false;
            boolean isOutAnim = false;
            boolean isTransAnim = false;
            
            if (fadeInTime <= 1) {
                isInAnim = true;
            }
            if (fadeOutTime > 0 && fadeOutTime <= 1) {
                isOutAnim = true;
            }
            if (transFormTime > 0 && transFormTime < 1) {
                isTransAnim = true;
            }
            
            // Clamped so that any time past 5000 ms reaches the completion check below as exactly
            // 1.
            if (fadeOutTime > 1) {
                //最大比例为1
                fadeOutTime = 1f;
            }
            
            if (isInAnim) {
                //淡入动画
                this.mAlpha = (int) (sAlphaRank * mInterpolator.getInterpolation(fadeInTime));
                // During fade-in the zoom is held at its start value.
                if (mAnimType == TYPE_SCALE) {
                    // Keeps the image at its starting zoom while fading in, so the zoom phase
                    // starts without a jump.
                    mAnimMatrix.postScale(mFromScale, mFromScale, mFromX, mFromY);
                }
            }
            
            if (isTransAnim) {
                //过度动画
                transFormTime = mInterpolator.getInterpolation(transFormTime);
                if (mAnimType == TYPE_SCALE) {
                    float scale = mFromScale + (mTotalScale * transFormTime);
                    mAnimMatrix.postScale(scale, scale, mFromX, mFromY);
                } else {
                    float dx = -1 * (mTransDistance * transFormTime);
                    mAnimMatrix.postTranslate(dx, 0);
                }
                
            }
            
            if (isOutAnim) {
                //淡出动画
                this.mAlpha = (int) (sAlphaRank - sAlphaRank * mInterpolator.getInterpolation(fadeOutTime));
                if (mAnimType == TYPE_SCALE) {
                    float scale = mFromScale + mTotalScale;
                    mAnimMatrix.postScale(scale, scale, mFromX, mFromY);
                } else {
                    float dx = -1 * mTransDistance;
                    mAnimMatrix.postTranslate(dx, 0);
                }
            }
            
            // mStartTime is not advanced here, so later calls keep taking this branch until
            // applyAnimWithScale restarts the clock.
            if (fadeOutTime == 1) {
                //本动画周期完成验证
                mPausedTime = 0;
                if (mOnAnimationListener != null) {
                    mOnAnimationListener.onAnimReset();
                }
            } else {
                //动画回调
                if (mOnAnimationListener != null) {
                    mOnAnimationListener.onAnimating();
                }
            }
            
        } else {
            if (mOnAnimationListener != null) {
                mOnAnimationListener.onPaused();
            }
            
            // Already paused, so this call leaves the stored elapsed time unchanged.
            onPause();
        }
    }
    
    /**
     * 暂停动画
     */
    public void onPause() {
        // The guard keeps the elapsed time from the first pause; repeated calls cannot overwrite
        // it.
        if (! mIsPaused) {
            //计算出组件当前的过渡动画时间
            mPausedTime =  System.currentTimeMillis() - mStartTime;
            //关闭动画显示
            mIsPaused = true;
        }
    }
    
    /**
     * 重新应用动画
     */
    public void onResume() {
        // The base matrix from the last applyAnimWithScale is reused; only the clock is restarted.
        if (mIsPaused) {
            mIsPaused = false;
            applyAnimation();
        }
    }
    
    /**
     * 动画状态监听器
     */
    public interface OnAnimationListener {
        void onAnimReset();
        void onAnimating();
        void onPaused();
    }
    
}
