/*
 * Reports the storage card's total bytes through StatFs and its free bytes through SDCardUtil.
 */
package com.um.yobo.util;

import android.os.StatFs;

import com.um.util.SDCardUtil;

/**
 * Size of the storage card in bytes; 0 when there is none.
 */
public class StorageUtil {

	public static long getTotalSize() {
		String path = SDCardUtil.getSDCardPath();
		// An empty path means no card, giving 0 before StatFs is ever created.
		if (path.length() == 0) {
			return 0;
		}
		StatFs stat = new StatFs(path);
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}

	public static long getAvailableSize() {
		return SDCardUtil.getSDCardAvailSize();
	}
}
