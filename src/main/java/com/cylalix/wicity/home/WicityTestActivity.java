/*
 * Lets a tester type an app number, unpacks the zip asset of that name (for example "app59") into
 * the dex directory, and starts its launcher class through LauncherLoader. onClick sets app_id
 * from the text field, and both unzipAsset and the lookup in apppath read it, so it must be set
 * before they run. putPath fills the id-to-class table during onCreate. getAppVersion and
 * executeInstall are standalone helpers: one reads an app's version from a file name, and the
 * other unpacks a zip file from disk and then deletes it.
 */
package com.cylalix.wicity.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cylalix.wicity.R;
import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.api.Coreapi;
import com.cylalix.wicity.core.api.LauncherLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

public class WicityTestActivity extends Activity implements View.OnClickListener {
	/**
	 * Starts empty, is set to "app59" in onCreate, and is replaced on each valid click.
	 */
	private String app_id="";
	private EditText appnum;
	/**
	 * Maps app ids to launcher class names and is filled once by putPath.
	 */
	private Hashtable<String,String> apppath = new Hashtable<String,String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		app_id="app59";
		appnum = (EditText)findViewById(R.id.appnum);
		
		putPath();
		getAppVersion("app_bszn_001");
	}
	
	/**
	 * 获取app的版本号（目录下面只有一个文件，文件名就是版本号数字）
	 * 
	 * @param appid
	 * @return 成功则返回版本号，错误则返回0
	 */
	public static int getAppVersion(String appid) {

		int versionCode = 0;

		// The path is <dex dir>/<appid>/ver/; for example, appid app_bszn_001 gives
		// .../app_bszn_001/ver/.
		String verPath = Coreapi.getDexDirectory()+File.separator + appid + File.separator
				+ "ver" + File.separator;

		File verFile = new File(verPath);
		File[] filelist = null;
		File versionFile = null;
		if (verFile != null && verFile.isDirectory()) {
			filelist = verFile.listFiles();

			if (filelist != null && filelist.length > 0) {
				// listFiles gives no fixed order, so with more than one file any of them may be
				// read.
				versionFile = filelist[0];
				try {
					// The whole name must parse: a file named "12" gives 12, while "12.txt" throws
					// and yields 0.
					versionCode = Integer.parseInt(versionFile.getName());
				} catch (Exception e) {
					versionCode = 0;
				}
			}
		}

		// 0 covers a missing directory, an empty one and an unparsable name alike.
		return versionCode;
	}

	
	private void unzipAsset(String targetPath) {
		File file = new File(targetPath);
		// A missing target is created. An existing one is passed to delete, which removes a file or
		// an empty directory, and is then made again.
		if(!file.exists()){
			file.mkdirs();
		}else{
			file.delete();
			file.mkdirs();
		}
		
		try {
			// The asset opened is named by app_id, so app_id must be set first; a missing asset
			// throws an IOException that is printed below.
			ZipInputStream inZip = new ZipInputStream(getAssets().open(app_id));
			try {
				ZipEntry zipEntry;
				String szName = "";
				while ((zipEntry = inZip.getNextEntry()) != null) {
					szName = zipEntry.getName();//此处获取解压出来的文件名还有可能带文件目录

					// Entry names may contain folders; for example, "res/a.png" becomes
					// targetPath/res/a.png.
					File entryFile = new File(new StringBuilder(targetPath).append(File.separator).append(szName).toString());
					if (entryFile.exists())
						entryFile.delete();
					if (zipEntry.isDirectory()) {//判断是否为目录
						entryFile.mkdirs();//创建相同的目录树
					} else {
						String entryPath =new StringBuilder(targetPath).append(File.separator).append(szName).toString();
						// The zip need not list the folders of its files.
						entryFile.getParentFile().mkdirs();
						FileOutputStream out = new FileOutputStream(entryPath);
						BufferedOutputStream bufferOut = new BufferedOutputStream(out,2048);
						try {
							byte[] b = new byte[2048];
							int len;
							// read returns -1 at the end of the current entry, not of the whole
							// zip, so each entry is copied separately.
							while ((len = inZip.read(b, 0, 2048)) != -1)
								bufferOut.write(b, 0, len);
							bufferOut.flush();
						} finally {
							bufferOut.close();
						}
					}
					inZip.closeEntry();
				}
			} finally {
				inZip.close();
			}
		} catch (IOException e1) {
			// An error stops the extraction, and any files already written stay in place.
			e1.printStackTrace();
		}

	}
	
	/**
	 * 去执行实际的安装
	 */
	private void executeInstall(final String newFilePath,final String zipFileName){

		// 由zip解包到指定文件夹

		File file = null;
			// mkdir creates only the last folder, so the parent of newFilePath must already exist.
			File targetDir = new File(newFilePath);
			if (targetDir.exists()) {
				targetDir.delete();
			}
			targetDir.mkdir();

		byte[] buf = new byte[1024];
		int leng = 0;
		// The zip file is deleted only after every entry is written without an exception; any
		// error leaves it on disk.
		try {
			FileInputStream fins = new FileInputStream(zipFileName);
			ZipInputStream zis = new ZipInputStream(fins);
			try {
				ZipEntry entry = zis.getNextEntry();
				while (entry != null) {
				    String enName = entry.getName();
					if(!entry.isDirectory()) {
						//case 文件 ：创建，解压文件内容
						file = new File(newFilePath + File.separator + enName);
						// The zip need not list the folders of its files.
						file.getParentFile().mkdirs();
						file.createNewFile();
						FileOutputStream fos = new FileOutputStream(file);
						try {
							while ((leng = zis.read(buf)) != -1) {
								fos.write(buf, 0, leng);
							}
							fos.flush();
						} finally {
							fos.close();
						}
					}else {
						//case 文件夹 ：去除文件名末尾的"/" ,然后创建目录
					    enName = enName.substring(0, enName.length()- 1);
					    File folder = new File( newFilePath + File.separator + enName );
					    folder.mkdirs();
					}
					entry = zis.getNextEntry();
				}
			} finally {
				zis.close();
				fins.close();
			}
			
			//删除zip压缩包
			new File(zipFileName).delete();
		} catch (ZipException e) {
			// ZipException is caught before IOException, its superclass, and both are only
			// printed.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	
	}
	
	@Override
	public void onClick(View v) {
		// A null view, null text or empty text stops here with a prompt.
		if(appnum==null||appnum.getText()==null||StringUtil.isNullOrEmpty(appnum.getText().toString())){
			Toast.makeText(this, "请输入正确的app编号", Toast.LENGTH_LONG).show();
			return;
		}else{
			// The typed number gets the "app" prefix; for example, " 59 " gives "app59".
			app_id ="app"+appnum.getText().toString().trim();
		}
		String sourcesPath = Coreapi.getDexDirectory()+File.separator+app_id;
		// The unpack happens before the table check, so an unknown number still attempts it.
		unzipAsset(sourcesPath);
		
		// Only ids present in apppath can be launched; the class name is trimmed and passed along
		// with an empty Bundle.
		if(!StringUtil.isNullOrEmpty(apppath.get(app_id))){
			
			Bundle bundle = new Bundle();
			LauncherLoader.startLauncherActivity(this, app_id, apppath.get(app_id).trim(),bundle);
		}else{
			Toast.makeText(this, "请输入存在的app编号", Toast.LENGTH_LONG).show();
			return;
		}
	}
	private void putPath(){
		// Each key is "app" plus the number a tester types, and a key put twice keeps its last
		// value.
		apppath.put("app40", "com.cylalix.wicity.app.gongshigonggao.GongshigonggaoListLanucher");
		apppath.put("app46", "com.cylalix.wicity.app.lvsuochaxun.LvsuochaxunLanuche");
		apppath.put("app47", "com.cylalix.wicity.app.paijiandanwei.PaijiandanweiLanucher");
		apppath.put("app48", "com.cylalix.wicity.app.qixiuchaxun.QixiuchaxunLanucher");
		apppath.put("app49", "com.cylalix.wicity.app.shebaowangdian.ShebaowangdianLanucher");
		
		apppath.put("app32", "com.cylalix.wicity.app.fangdaijisuan.FangDaiJiSuanLanucher");
		apppath.put("app31", "com.cylalix.wicity.app.changyongdianhua.TelephoneMainLanucher");
		apppath.put("app32", "com.cylalix.wicity.app.fangdaijisuan.FangDaiJiSuanLanucher");
		apppath.put("app33", "com.cylalix.wicity.app.geshuijisuan.GeShuiJiSuanLanucher");
		apppath.put("app34", "com.cylalix.wicity.app.fangshuijisuan.FangshuiMainLanucher");
		apppath.put("app35", "com.cylalix.wicity.app.yibaojisuan.YiBaoJiSuanLanucher");
		apppath.put("app59", "com.cylalix.wicity.app.jichangbashi.JiChangBashiLanucher");
		apppath.put("app7", "com.cylalix.wicity.app.keyunxinxi.TrafficBusQueryLauncher");
		apppath.put("app19", "com.cylalix.wicity.app.shoujiyinhang.MobileBankLanucher");
		apppath.put("app37", "com.cylalix.wicity.app.chengshizhangdan.CityBillLauncher");
		apppath.put("app54", "com.cylalix.wicity.app.shuishouzhengce.TaxPolicyLauncher");
		apppath.put("app18", "com.cylalix.wicity.app.tianqiyubao.WeatherLauncher");
		apppath.put("app20", "com.cylalix.wicity.app.xuexiaochaxun.SchoolQuMainLauncher");
		apppath.put("app1", "com.cylalix.wicity.app.hangbanchaxun.FlightMainLauncher");
		apppath.put("app28", "com.cylalix.wicity.app.fapiaochaxun.FaPiaoMainLanucher");
		apppath.put("app53", "com.cylalix.wicity.app.shoujizhangdan.ShoujizhangdanTiaojianLanucher");
		apppath.put("app2", "com.cylalix.wicity.app.huochechaxun.TrainQueryLauncher");
		apppath.put("app21", "com.cylalix.wicity.app.nlvyouxinxi.TouristInfoMainLauncher");
		apppath.put("app8", "com.cylalix.wicity.app.wujiaxinxi.PriceMainLauncher");
		apppath.put("app30", "com.cylalix.wicity.app.jiashijifen.CarCodeMainLanucher");
	}
	
}
