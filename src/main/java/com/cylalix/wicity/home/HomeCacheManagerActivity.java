/*
 * Lets the user choose where the cache is stored and wipe it, with settings kept in one
 * ConfigManager built in onCreate. Clicks on the two option rows are routed by view id to a
 * single-choice dialog or a confirm dialog. Confirming the wipe resets the stored load URL hash
 * and load date, then deletes everything under the current cache directory.
 */
package com.cylalix.wicity.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.wicity.R;
import com.cylalix.wicity.core.StorageUtil;
import com.cylalix.wicity.core.manager.ConfigManager;
import com.cylalix.wicity.core.net.CacheManager;

import java.io.File;

public class HomeCacheManagerActivity extends Activity implements OnClickListener{
	
	View line_imgClear;
	LinearLayout linearLayoutsdimgClear;
	/**
	 * Created in onCreate, so every click handler below relies on onCreate having run first.
	 */
	private ConfigManager mConfigManager;  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_cache_manager);
		((TextView)findViewById(R.id.title)).setText(R.string.cache_manager);
		ImageButton closeBtn = (ImageButton) findViewById(R.id.go_home);
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeCacheManagerActivity.this.finish();
			}
		});
		mConfigManager = new ConfigManager(this);  
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearLayoutCacheSet:
			cacheStorage();
			break;
		case R.id.linearLayoutCacheClear:
			clearCache();
			break;
		default:
			break;
		}
	}

	private void cacheStorage() {
		// The stored mode is 1-based while dialog indices are 0-based, so a stored mode of 2
		// preselects the second item, and picking index 0 below stores 1.
		int cacheMode = mConfigManager.getCacheDirMode() - 1;
		new AlertDialog.Builder(this).setTitle(R.string.cache_storage)
        .setSingleChoiceItems(R.array.cache_storage_arrays, cacheMode, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	mConfigManager.setCacheDirMode(which + 1); 
            	Toast.makeText(getBaseContext(), R.string.cache_storage_tips, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        }).create().show();
	} 
	
	private void clearloading(){
		mConfigManager.setHashLoadUrl("");
		mConfigManager.setLoadDate("");
	}
	
	private void clearCache() {
		new AlertDialog.Builder(this).setTitle(R.string.app_name)
		.setMessage(R.string.clear_cache_warning)
		.setPositiveButton(R.string.wicity_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String path = mConfigManager.getCurrentCacheDir();
						// Load records are cleared before deletion, so they are reset even if
						// removing files fails.
						clearloading();
						// The success toast appears only when removal reports true; a false result
						// shows nothing.
						if(CacheManager.removeAllCacheFiles(new File(path))){
							Toast.makeText(getBaseContext(), R.string.clear_cache_succeed, Toast.LENGTH_SHORT).show();
						};
						
					}
				}).setNegativeButton(R.string.wicity_cancel, null).create().show();
	}
	
	  /**
     * 删除外部存储下指定的文件或目录
     *
     * @param filepath 相对于外部存储目录的路径
     * @return 路径为空时返回false，否则返回true
     */
    private boolean delFile(String filepath) {
        boolean ret = false;
        // A null or whitespace-only path returns false without touching storage; any other path
        // returns true whether or not the file existed or was removed.
        if (filepath != null && filepath.trim().length() >= 1) {
            File f = new File(StorageUtil.getExternalStorageDirectory(), filepath);//定义文件路径
            if (f.exists()) {
            	delFile(f);
            }
            ret = true;
        }
        return ret;
    }
    
    private boolean delFile(File f) {
        if (!f.exists()) {
            return false;
        }
        if (f.isDirectory()) {//如果是目录
            File delFile[] = f.listFiles();
            // listFiles yields null when the directory cannot be read, so its contents are skipped
            // and only the directory itself is tried.
            if (delFile != null) {
                int i = delFile.length;
                for (int j = 0; j < i; j++) {
                    File file = delFile[j];
                    if (file != null) {
                    	delFile(file);
                    }
                }
            }
        }
        // Children go first because File.delete fails on a non-empty directory; its result is
        // ignored, so true only means f existed on entry.
        f.delete();//删除目录本身
        return true;
    }

}
