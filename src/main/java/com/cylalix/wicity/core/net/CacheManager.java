package com.cylalix.wicity.core.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import android.content.Context;
import android.os.Environment;

import com.cylalix.wicity.core.manager.ConfigManager;

/**
 * Disk cache of downloaded resources. The directory follows the storage the user chose in the
 * cache manager (ConfigManager cache_dir_mode: 0 unset or 1 phone memory, 2 SD card); it is picked
 * at start and published as ConfigManager's current cache dir.
 */
public class CacheManager {

	public static final int MODE_SDCARD = 2;

	private static File sBaseDir;

	public static class CacheResult {
		private final String mLocalPath;

		CacheResult(String localPath) {
			mLocalPath = localPath;
		}

		/** Path of the cached file relative to getCacheFileBaseDir(). */
		public String getLocalPath() {
			return mLocalPath;
		}
	}

	public static void init(Context context) {
		ConfigManager config = ConfigManager.init(context);
		File dir = null;
		if (config.getCacheDirMode() == MODE_SDCARD
				&& Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = context.getExternalCacheDir();
		}
		if (dir == null) {
			dir = context.getCacheDir();
		}
		sBaseDir = new File(dir, "wicity");
		sBaseDir.mkdirs();
		config.setCurrentCacheDir(sBaseDir.getAbsolutePath());
	}

	public static File getCacheFileBaseDir() {
		return sBaseDir;
	}

	static String localPath(String url) {
		return String.format("%08x.res", url.hashCode());
	}

	/** The cached copy of url, null when there is none. */
	public static CacheResult getCacheFile(String url, Map<String, String> headers) {
		if (sBaseDir == null || url == null || !new File(sBaseDir, localPath(url)).isFile()) {
			return null;
		}
		return new CacheResult(localPath(url));
	}

	static void saveCacheFile(String url, byte[] data) throws IOException {
		File tmp = new File(sBaseDir, localPath(url) + ".tmp");
		FileOutputStream out = new FileOutputStream(tmp);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		tmp.renameTo(new File(sBaseDir, localPath(url)));
	}

	/** Deletes every file under dir (the directory itself stays); true when all went. */
	public static boolean removeAllCacheFiles(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return false;
		}
		boolean ok = true;
		for (File f : files) {
			if (f.isDirectory()) {
				ok &= removeAllCacheFiles(f);
			}
			ok &= f.delete();
		}
		return ok;
	}
}
