/*
 * Starts downloads and consumes their results. downloadApk inserts a row into the downloads
 * provider and broadcasts a start action. onOpen hands a saved APK to the system installer.
 * installPlugin unpacks a plugin archive into a per-app directory under the dex directory, then
 * broadcasts an install action carrying the app id. Because installPlugin is reached from a
 * background task, its failure message is posted to the main looper.
 */
package com.cylalix.wicity.common.download;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.cylalix.wicity.core.StorageUtil;
import com.cylalix.wicity.core.api.Coreapi;
import com.cylalix.wicity.core.api.Utility;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 下载应用的工具类
 */
public class DownloadUtils {
	
	/**
	 * 开始下载应用
	 * 
	 * @param context
	 * @param downloadBean
	 */
	public static void downloadApk(Context context, DownloadBean downloadBean) {
		
		// Nothing is queued unless external storage reports MEDIA_MOUNTED; otherwise the user only
		// sees a toast.
		if (StorageUtil.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			
			ContentResolver resolver = context.getContentResolver();
			ContentValues values = new ContentValues();
			values.put("uri", downloadBean.getDownloadUrl());
			values.put("notificationpackage", context.getPackageName());
			values.put("is_plugin",downloadBean.getPlugin());
			
			String downloadFileName = downloadBean.generateSaveFileName();
			values.put("hint", downloadFileName);
			values.put("title",downloadBean.getName());
			// The row starts at visibility 0, which DownloadReceiver's hide step treats as already
			// hidden.
			values.put("visibility", 0);
			values.put("app_id",downloadBean.getAppid());

			// The start broadcast goes out right after the insert and carries only the URL, not
			// the URI of the inserted row.
			resolver.insert(Downloads.CONTENT_URI, values);
			Intent res = new Intent("com.cylalix.wicity.intent.action.DOWNLOAD_START");
			res.putExtra("download_url", downloadBean.getDownloadUrl());
			context.sendBroadcast(res);

		} else {
			Toast.makeText(context, "SD卡不可用！", Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * 打开应用程序，安装应用
	 * @param apks
	 * @param position
	 */
	public static void onOpen(Context context, List<DownloadCategoryInfo> apks, int position) {
		// Opens the file of the item at position; an index outside the list makes List.get throw.
		onOpen(context, apks.get(position).getFilePath());
	}

	public static void onOpen(Context context, String apk) {
		Intent openIntent = new Intent(Intent.ACTION_VIEW);
		openIntent.setDataAndType(Uri.parse("file://" + apk), "application/vnd.android.package-archive");
		openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(openIntent);
	}
	
	
	public static void installPlugin(final Context context,String plugin_path,String appid){
		// Each app id gets its own directory; for example, app id 7 unpacks into the dex directory
		// followed by /7.
		String storageDir = Coreapi.getDexDirectory()+File.separator+appid;
		try{
			
            ZipEntry  zipEntry = null;
            
            File storagePath = new File(storageDir);
            if(!storagePath.exists()){
            	storagePath.mkdirs();
            }else{
            	// an earlier install is replaced whole, so none of its files stay
            	Utility.deleteDir(storagePath);
            	storagePath.mkdirs();
            }
            // The canonical root ends with a separator, so a sibling directory such as .../7x
            // cannot pass the prefix test meant for .../7.
            String storageRoot = storagePath.getCanonicalPath() + File.separator;
            
            FileInputStream fileInputStream = new FileInputStream(new File(plugin_path));
            ZipInputStream zipinputstream = new ZipInputStream(fileInputStream);
            try{
                zipEntry = zipinputstream.getNextEntry();
                while(zipEntry != null){
                    
                    String fileName = storageDir+File.separator+zipEntry.getName();
                    File entryFile = new File(fileName);
                    
                    // skip entries that would land outside the plugin directory
                    if(!entryFile.getCanonicalPath().startsWith(storageRoot)){
                        zipinputstream.closeEntry();
                        zipEntry = zipinputstream.getNextEntry();
                        continue;
                    }
                    
                    // A file or empty directory left at the entry's path is removed before the
                    // entry is written.
                    if(entryFile.exists()){
                        entryFile.delete();
                    }
                    
                    if(!zipEntry.isDirectory()){
                        // a zip need not list the folders of its files
                        entryFile.getParentFile().mkdirs();
                        // Copies in 2048-byte chunks until read returns -1 at the end of the
                        // current entry; the buffered stream is closed even if a write throws.
                        FileOutputStream fileoutputstream  = new FileOutputStream(fileName);
                        BufferedOutputStream outputstreamBuffer = new BufferedOutputStream(fileoutputstream, 2048);
                        try{
                            int readedBytes;  
                            byte[] buf = new byte[2048];
                            while((readedBytes = zipinputstream.read(buf, 0, 2048)) != -1) {  
                            	outputstreamBuffer.write(buf, 0, readedBytes);  
                            }
                            outputstreamBuffer.flush();
                        }finally{
                            outputstreamBuffer.close();  
                        }
                    }else{
                    	entryFile.mkdirs();
                    }
                    // closeEntry moves past the rest of this entry before getNextEntry reads the
                    // next header.
                    zipinputstream.closeEntry();
                    zipEntry = zipinputstream.getNextEntry();
                }
            }finally{
                zipinputstream.close();
            }
            
        }catch(IOException e){
            e.printStackTrace();
            // a plugin unpacked in part is not installed: remove it and say so
            Utility.deleteDir(new File(storageDir));
            // The toast is posted to the main looper because Toast needs a looper thread, and this
            // code runs on an AsyncTask thread when called from DownloadReceiver.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Toast.makeText(context, "插件安装失败！", Toast.LENGTH_SHORT).show();
                }
            });
        }
		
		// The install broadcast is sent after both success and failure, with the app id in the id
		// extra.
		Intent intent = new Intent("com.cylalix.wicity.install.action");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("id", appid);
		context.sendBroadcast(intent);
	}
}
