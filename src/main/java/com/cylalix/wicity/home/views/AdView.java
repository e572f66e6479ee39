/*
 * Shows a downloaded advertisement image. The view starts hidden, and setURLAsync hands the URL to
 * the shared ResourceLoader with this view's listener. The loader's data callback decodes the
 * bytes, reduced by a sample size aimed at a 180 px height, then shows the bitmap stretched to the
 * view and broadcasts the URL. A load error changes nothing.
 */
package com.cylalix.wicity.home.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.cylalix.wicity.core.net.OnLoadListener;
import com.cylalix.wicity.core.net.ResourceLoader;

public class AdView extends ImageView {
    
    private ResourceLoader mResourceLoader;
    
    /**
     * System display density, set both as the decode density and as the resulting bitmap's density
     * so the two agree.
     */
    private final int mDensityDpi = Resources.getSystem().getDisplayMetrics().densityDpi;
    
    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        
        // Stays hidden until the data callback decodes a bitmap; a URL that never loads leaves no
        // empty slot.
        setVisibility(View.GONE);
    }
    
    public AdView(Context context) {
        this(context, null);
    }
    
    public AdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    private void init(Context context) {
        setScaleType(ScaleType.FIT_START);
        setAdjustViewBounds(true);
        
        mResourceLoader = ResourceLoader.getInstance(context);
    }
    
    /**
     * Shared by every setURLAsync call; error is empty, so a failed load leaves the view hidden or
     * showing its previous image.
     */
    private OnLoadListener onLoadListener = new OnLoadListener() {
        
        @Override
        public void error(int error, String message, String failingUrl, int requestId) {
        }
        
        @Override
        public void data(byte[] data, int length, String url, int requestId) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            com.cylalix.wicity.core.BitmapFactory.decodeByteArray(data, 0, length, opts);
            
            opts.inJustDecodeBounds = false;
            // Height is read from the bounds pass. For example, outHeight 540 gives 540 / 180 = 3,
            // while any height under 180 truncates to 0 and is clamped to 1 below.
            int sampleSize = (int)(((float)opts.outHeight / 180));
            if (sampleSize <= 0) {
                sampleSize = 1;
            }
            opts.inDensity = mDensityDpi;
            opts.inSampleSize = sampleSize;
            // A null result means the bytes could not be decoded, and then visibility, image and
            // broadcast are all skipped.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, length, opts);
            if (bitmap != null) {
                setVisibility(View.VISIBLE);
                bitmap.setDensity(mDensityDpi);
                setImageBitmap(bitmap);
                // Replaces the FIT_START set in init, so the loaded ad is stretched over the whole
                // view.
                setScaleType(ScaleType.FIT_XY);
                sendAdBroadcast(url);
            }
        }
    };
    
    public void setURLAsync(String url) {
        setURLAsync(url, ResourceLoader.LOAD_DEFAULT);
    }
    
    public void setURLAsync(String url, int mode) {
        mResourceLoader.startLoadingResource(url, mode, onLoadListener);
    }
    
    /**
     * Sent only after a successful decode, with the loaded URL in the "url" extra.
     */
    private void sendAdBroadcast(String url) {
        Intent intent = new Intent("intent.action.wicity.ad.change");
        intent.putExtra("url", url);
        getContext().sendBroadcast(intent);
    }
}
