/*
 * Filesystem helpers that create folders and empty files, check whether a path exists and delete
 * folder trees. delFolder and delAllFile call each other to clear nested folders from the bottom
 * up.
 */
package com.um.util;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class FileUtil {

	public static boolean makeDir(String fileName) {
		boolean bRet = true;
		File file = new File(fileName);
		// For an existing file, its parent folder is made instead. The result is true when the
		// folder already exists.
		if (file.isFile()) {
			file = file.getParentFile();
		}
		if (!file.exists()) {
			bRet = file.mkdirs();
		}

		return bRet;
	}

	public static boolean makeFile(String fileName) {
		File file = new File(fileName);
		if (file.isDirectory()) {
			return false;
		}
		boolean bRet = false;
		try {
			File filePath = null;
			if (!file.exists()) {
				filePath = file.getParentFile();
				if (!filePath.exists())
					filePath.mkdirs();
				bRet = file.createNewFile();
			} else {
				// An existing file is deleted and created again, so it ends up empty. If the
				// delete fails, the result stays false.
				if (file.delete())
					bRet = file.createNewFile();
			}

		} catch (IOException e) {
			e.printStackTrace();
			bRet = false;
		}

		return bRet;
	}
	
	public static boolean isFileExists(String strFile) {
		boolean exists = false;
		// Null or empty paths count as missing.
		if(!TextUtils.isEmpty(strFile)) {
			File file = new File(strFile);
			exists = file.exists();
		}
		return exists;
	}
	
	/**
	 * 删除文件夹
	 * @param folderPath
	 */
	public static void delFolder(String folderPath) {   
		File myFilePath = new File(folderPath);   
		if(!myFilePath.exists()) {
			return ;
		}

		String[] files = myFilePath.list();
		if( null != files && files.length > 0) {
			delAllFile(folderPath);
		}
		// delete succeeds only on an empty folder, so any entry that delAllFile could not remove
		// leaves the folder in place.
		myFilePath.delete(); //删除空文件夹   
	}  
	/**
	 * 删除指定文件夹下所有文件
	 * @param path 文件夹完整绝对路径
	 */
	public static boolean delAllFile(String path) {
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		// Returns false for a missing path or for one that is not a folder. Otherwise it returns
		// true, whatever the individual deletes returned.
		if (!file.isDirectory()) {
			return flag;
		}
		File[] tempList = file.listFiles();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			temp = tempList[i];
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				delAllFile(temp.getAbsolutePath());//先删除文件夹里面的文件
				delFolder(temp.getAbsolutePath());//再删除空文件夹
			}
		}
		return true;
	}

}
