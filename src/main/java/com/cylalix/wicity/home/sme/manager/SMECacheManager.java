/*
 * Stores text payloads as files in a cache directory taken from ConfigManager, with one file per
 * key, and reads them back as strings. init must run once with a Context before getInstance, or
 * getInstance throws. The first instance is kept, and the directory and ConfigManager sit in
 * static fields shared by all callers. cacheFile writes bytes under a key, and loadCacheFromUrl
 * reads them back through getCacheFile, loadCache and inputStream2String.
 */
package com.cylalix.wicity.home.sme.manager;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.cylalix.wicity.core.StringUtil;
import com.cylalix.wicity.core.manager.ConfigManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 企事业缓存类，负责缓存管理
 *
 */
public class SMECacheManager extends ContextWrapper {
	private static SMECacheManager sInstance;

	private static ConfigManager mConfigManager;
	/**
	 * Stays null when the configured path is null or blank; File(File, String) with a null parent
	 * then resolves the name against the process working directory.
	 */
	private static File mBaseDir;

	private SMECacheManager(Context context) {
		super(context);
		mConfigManager = new ConfigManager(context);

		String path = mConfigManager.getCurrentCacheDir();

		if (!StringUtil.isNullOrWhitespaces(path)) {
			mBaseDir = new File(path);
			if (!mBaseDir.exists()) {
				mBaseDir.mkdirs();
			}
		}
	}

	public static SMECacheManager init(Context context) {
		// Later calls ignore their Context and return the instance built on the first call.
		if (sInstance == null) {
			sInstance = new SMECacheManager(context);
		}
		return sInstance;
	}

	public static SMECacheManager getInstance() {
		if (sInstance == null) {
			throw new IllegalStateException("You must init first");
		}
		return sInstance;
	}

	/**
	 * 缓存文件,可以进行缓存的文件，主要是一个列表的比较稳定的资源 如果需要更改缓存逻辑，实现更长久的缓存策略，在这里改逻辑
	 *
	 * @param bytes
	 *            想进行缓存的文件二进制流
	 * @param filepath
	 *            缓存文件的url，或者是一个有特征性的idkey
	 *
	 */
	public void cacheFile(byte[] bytes, String filepath) {
		// The name is the key's hashCode as eight lowercase hex digits: a hash of 255 gives
		// "000000ff.cache", and -1 gives "ffffffff.cache" through its two's-complement bits. Keys
		// with equal hashes share one file.
		File f = new File(mBaseDir, String.format("%08x.cache",
				filepath.hashCode()));
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(f);
			try {
				fos.write(bytes);
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public File getCacheFile(String filepath) {
		// An empty or null key gives null, which loadCacheFromUrl turns into a null result.
		if (!TextUtils.isEmpty(filepath)) {
			return new File(mBaseDir, String.format("%08x.cache",
					filepath.hashCode()));
		} else {
			return null;
		}
	}

	/**
	 * 将Url转化成cache的文件，管理缓存文件，转换函数跟缓存的逻辑紧密相关
	 *
	 * @param url
	 * @return
	 */
	public String loadCacheFromUrl(String url) {
		File f = getCacheFile(url);
		String s = null;
		if (f != null) {
			s = loadCache(f);
		}
		return s;
	}

	private String loadCache(File f) {
		String s = null;
		InputStream stream;
		try {
			stream = new FileInputStream(f);
			s = inputStream2String(stream);
			stream.close();
		} catch (IOException e) {
		}

		return s;
	}

	String inputStream2String(InputStream in) {
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(in));

		StringBuffer buffer = new StringBuffer();
		String line = "";
		try {
			// readLine drops line terminators, so multi-line content comes back joined with no
			// separators.
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return buffer.toString();
	}
}
