/*
 * Reports whether external storage is mounted, its root path, and its free and total space. Each
 * query gives an empty path or zero when storage is not mounted.
 */
package com.um.util;

import android.os.Environment;
import android.os.StatFs;

public class SDCardUtil {

	public static boolean isSDCardExist(){
		
		return getSDCardState().equals(Environment.MEDIA_MOUNTED);
	}
	
	public static String getSDCardState(){
		
		return Environment.getExternalStorageState();
	}
	
	public static String getSDCardPath(){
		
		return (isSDCardExist()) ? Environment.getExternalStorageDirectory().getAbsolutePath() : "";
	}
	
	/**
	 * 获取sd卡可用空间，单位M
	 * @return
	 */
	public static int getAvailableCapacity(){
		
		String path = getSDCardPath();
		
		if(!"".equals(path)){
			
			StatFs stat = new StatFs(path);
		    long nBlocSize = stat.getBlockSize();
		    // Free blocks times block size, reduced to whole megabytes: 1,000,000 blocks of 4096
		    // bytes give 4,096,000,000 / 1,048,576 = 3906.
		    long nMBlocks = stat.getAvailableBlocks() * nBlocSize / (1024*1024);
		    return (int)nMBlocks;
		}
		
		return 0;
	}
	
	/**
	 * 获取sd卡总容量,M
	 * @return
	 */
	public static int getTotalCapacity(){
		
	    String sdcard = getSDCardPath();
		
		if(!"".equals(sdcard)){
			
			StatFs stat = new StatFs(sdcard);
		    long nBlockSize = stat.getBlockSize();
		    long nBlocks = stat.getBlockCount();
		    long size = (nBlocks * nBlockSize)/(1024 * 1024);
		    
		    return (int)size;
		}
		
		return 0;
	}

	/**
	 * 获取sd卡可用空间，单位字节
	 */
	public static long getSDCardAvailSize(){
		String path = getSDCardPath();
		if(!"".equals(path)){
			StatFs stat = new StatFs(path);
			// The long variants give the free space in bytes.
			return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		}
		return 0;
	}
}
