/*
 * Deletes directory trees on disk. delFolder empties a folder through delAllFile when it has
 * entries and then deletes the folder. The two methods call each other to walk down
 * subdirectories.
 */
package com.um.player.phone.util;

import java.io.File;

public class FileUtil {
	public static void delFolder(String folderPath) {
		File file = new File(folderPath);
		if (file.exists()) {
			String files[] = file.list();
			if (files!=null && files.length > 0) {
				delAllFile(folderPath);
			}
			
			file.delete();
		}
	}
	
    /**
     * Returns false only when the path is missing or is not a directory; failures of individual
     * deletes do not change the result.
     */
    public static boolean delAllFile(String filePath) {
            boolean r = false;
            File file = new File(filePath);
            if (file.exists() && file.isDirectory()) {
                    File[] fileList = file.listFiles();
                    for(File tmpFile : fileList){
                            if (tmpFile.isFile()){
                                    tmpFile.delete();
                            }
                            
                            if (tmpFile.isDirectory()) {
                                String folderName = tmpFile.getName();
                                // Subdirectories named ".nomedia" or "dialogs" keep their
                                // contents. File.delete fails on a non-empty directory, so their
                                // parent folders also remain.
                                if(!folderName.equals(".nomedia") && !folderName.equals("dialogs")) {
                                    delAllFile(tmpFile.getAbsolutePath());
                                    delFolder(tmpFile.getAbsolutePath());
                                }
                            }
                    }
                    r = true;
            } else {
                    r = false;
            }
            return r;
    }
	
}
