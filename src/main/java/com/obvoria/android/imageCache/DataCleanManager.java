/*
 * Sums and deletes the files under the app's internal and external cache directories, walking each
 * tree recursively. A missing external cache directory counts as zero and is skipped on delete.
 */
package com.obvoria.android.imageCache;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * 类描述：计算与清除应用缓存
 */
public class DataCleanManager {

	public static String getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir());
		size += getFolderSize(context.getExternalCacheDir());
		return getFormatSize(size);
	}

	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		deleteDir(context.getExternalCacheDir());
	}

	private static void deleteDir(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		for (File child : dir.listFiles()) {
			if (child.isDirectory()) {
				deleteDir(child);
			}
			// Subdirectories are emptied before delete because a non-empty directory cannot be
			// removed, while the cache roots themselves are kept.
			child.delete();
		}
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		for (File child : file.listFiles()) {
			size += getFolderSize(child);
		}
		return size;
	}

	/**
	 * Sizes below 1024 KB are shown in KB and larger ones in MB, rounded half up to one decimal
	 * with a trailing .0 dropped; for example, 1536 bytes gives 1.5KB and 3145728 gives 3MB.
	 */
	private static String getFormatSize(double size) {
		double kiloByte = size / 1024;
		if (kiloByte < 1024) {
			return new BigDecimal(kiloByte).setScale(1, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString() + "KB";
		}
		double megaByte = kiloByte / 1024;
		return new BigDecimal(megaByte).setScale(1, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString() + "MB";
	}
}
