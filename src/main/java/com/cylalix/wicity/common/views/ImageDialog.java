/*
 * Full-screen dimmed dialog that shows one image from a URL and can save it to external storage.
 * onCreate first looks for a copy in the WebView CacheManager and decodes it at half size; if
 * there is none, it asks ResourceLoader and mLoadFinishListener decodes the returned bytes. Every
 * close path (touch, back key, load error, save button) goes through DialogDismissAnim, and the
 * dialog is dismissed only when that animation ends. The bitmap field is shared between loading
 * and saving.
 */
package com.cylalix.wicity.common.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.CacheManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cylalix.wicity.R;
import com.cylalix.wicity.core.StorageUtil;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.net.OnLoadListener;
import com.cylalix.wicity.core.net.ResourceLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

public class ImageDialog extends Dialog implements Animation.AnimationListener, View.OnClickListener{

	private ImageView mWebImageView;
	private Context mContext;
	private ProgressBar mProgressBar;
	private String mUrl;
	private View mImgLayout;
	private Button mDownLoad;
	private Bitmap bitmap;
	private ResourceLoader mResourceLoader;
	/**
	 * When false, the save button is hidden.
	 */
	private boolean mNeedDownload;

	public ImageDialog(Context context, String url) {
		this(context,url,true);
	}
	
	public ImageDialog(Context context, String url, boolean needDownload) {
		super(context, R.style.Theme_CustomDialog);
		mUrl = url;
		mContext = context;
		mResourceLoader = ResourceLoader.getInstance(context);
		mNeedDownload = needDownload;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window theWindow = getWindow();
		theWindow.setGravity(Gravity.CENTER);
		setContentView(R.layout.com_imgt_dialog);
		// setLayout comes after setContentView so the window fills the screen, and the window
		// behind is dimmed to 0.6.
		theWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.6f;
		getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        initContentView();
        // A cached copy avoids a network load; the second argument passes no request headers.
        CacheManager.CacheResult cacheResult = CacheManager.getCacheFile(mUrl, null);
		if (cacheResult!=null) {
			String localPath = cacheResult.getLocalPath();
			File baseDir = CacheManager.getCacheFileBaseDir();
			if (!StringUtil.isNullOrWhitespaces(localPath)&&baseDir!=null) {
				File localFile = new File(CacheManager.getCacheFileBaseDir(), cacheResult.getLocalPath());
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// A sample size of 2 halves both dimensions, e.g. a 1600x1200 file decodes to
				// 800x600, a quarter of the pixels.
				opts.inSampleSize = 2;
				bitmap = BitmapFactory.decodeFile(localFile.getPath(),opts);
				mWebImageView.setImageBitmap(bitmap);
				mImgLayout.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
			}
		}else {
			// The result or failure comes back through mLoadFinishListener.
			mResourceLoader.startLoadingResource(mUrl, ResourceLoader.LOAD_NO_CACHE, mLoadFinishListener);
			
		}
	}
	
	private OnLoadListener mLoadFinishListener = new OnLoadListener() {

		@Override
		public void error(int id, String description, String failingUrl, int requestId) {
			Toast.makeText(mContext, "下载失败！", Toast.LENGTH_SHORT).show();
			DialogDismissAnim();
		}
		
		@Override
		public void data(byte[] data, int length, String url, int requestId) {
			if (data != null) {
				// Only the first length bytes are decoded; decodeByteArray returns null when they
				// are not a readable image.
				bitmap =  BitmapFactory.decodeByteArray(data, 0, length);
				if (bitmap!=null) {
					mWebImageView.setImageBitmap(bitmap);
					mImgLayout.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.GONE);
				} else {
					// bytes that are no image
					Toast.makeText(mContext, "下载失败！", Toast.LENGTH_SHORT).show();
					DialogDismissAnim();
				}
			}else {
				Toast.makeText(mContext, "下载失败！", Toast.LENGTH_SHORT).show();
				DialogDismissAnim();
			}
		}
	};

	/**
	 * Must run after setContentView, since findViewById searches the dialog's content view.
	 */
	private void initContentView() {
		mWebImageView = (ImageView) findViewById(R.id.big_pic_iv);
		mImgLayout = findViewById(R.id.imgLayout);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		mDownLoad = (Button) findViewById(R.id.pic_download);
		if (!mNeedDownload) 
			mDownLoad.setVisibility(View.GONE);
		mDownLoad.setOnClickListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Dialog gets only touches that no child view handled, so a press on any such area starts
		// the closing animation.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			DialogDismissAnim();
		}
		return super.onTouchEvent(event);
	}
	
	private void DialogDismissAnim() {
		// Dismissal waits for the animation; onAnimationEnd calls dismiss().
		Animation anim = new TVOffAnimation();
		anim.setAnimationListener(this);
		mImgLayout.startAnimation(anim);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		dismiss();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed here so the default cancel does not close the dialog before
			// the animation.
			DialogDismissAnim();
			consumed = true;
	    }else {
	        consumed = super.onKeyDown(keyCode, event);
	    }
	    return consumed;
	}
	
	@Override
	public void onClick(View v) {
		// The dialog closes after a save attempt whatever its outcome; if no bitmap has loaded
		// yet, compress throws and the save-failure toast is shown.
		if (v.getId() == R.id.pic_download) {
			if (StorageUtil.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
				File dir_storage = StorageUtil.getExternalStorageDirectory();
				if (dir_storage!=null) {
					File cacheFile = new File(dir_storage,"wicity/images");
					// If the folder cannot be created, the file creation below throws and the
					// outer catch reports the failure.
					if (!cacheFile.exists()) {
						cacheFile.mkdirs();
					}
					saveMyBitmap(cacheFile, bitmap);
				}
			}else {
				Toast.makeText(getContext(), "SD不可用！", Toast.LENGTH_SHORT).show();
			}
			DialogDismissAnim();
		}
	}

	/**
	 * 将Bitmap保存为文件
	 * 
	 * @param bitCacheFile
	 *            保存目录
	 * @param mBitmap
	 *            图片
	 */
	public void saveMyBitmap(File bitCacheFile,Bitmap mBitmap) {
		// A random UUID name means repeated saves never overwrite each other.
		String bitName = UUID.randomUUID().toString();
		try {
			File f  = new File(bitCacheFile, bitName + ".png");
			f.createNewFile();
			FileOutputStream fOut = null;
			fOut = new FileOutputStream(f);
			try {
				// PNG is lossless, so the quality value 100 has no effect.
				mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
			} finally {
				fOut.close();
			}
			Toast.makeText(getContext(), "成功保存至wicity/images", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(getContext(), "保存失败！", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	

}
