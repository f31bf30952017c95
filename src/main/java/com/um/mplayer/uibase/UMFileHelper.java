/*
 * Wraps file operations on external storage and on the app's internal files directory. Static
 * helpers read and write byte arrays under a fixed /sdcard/UM/ prefix and split file names on
 * their last dot. An instance built from a Context checks once, at construction, whether external
 * storage is mounted, and fixes two base prefixes, sdcardpath and filepath. The SD and data
 * instance methods join a relative name to one of those prefixes and pass the resulting File to
 * the shared helpers such as delDir, copyFileTo, copyFilesTo, moveFileTo and moveFilesTo. Because
 * the mount state is sampled only once, an instance does not notice later mount changes.
 */
package com.um.mplayer.uibase;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.um.mplayer.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class UMFileHelper {

    /**
     * Used only by the constructor, to read the internal files directory.
     */
    private Context context = null;
    /**
     * Holds the external storage root plus "/" when storage was mounted at construction, otherwise
     * stays null. SD methods concatenate it directly, so a null value becomes the literal text
     * "null" at the start of the path.
     */
    private String sdcardpath = null;
    /**
     * True only if external storage was mounted at construction. It guards isCanSaveSdcard,
     * creatSDFile and IsSDFileExist, but not the other SD methods.
     */
    private boolean issdacess = false;
    /**
     * Holds the internal files directory path plus "//", and is the prefix for every data-space
     * method.
     */
    private String filepath = null;

    /**
     * Fixed prefix for the static fileSave and fileRead. It is not taken from Environment, and
     * nothing here creates the directory.
     */
    private static String FILEPATH = "/sdcard/UM/";

    /**
     * 保存文件到本地
     * @param context
     * @param strFilename 文件名
     * @param strBuffer 文件内容
     */
    public static void fileSave(Context context, String strFilename, byte[] strBuffer) {
        // Writes only when storage is mounted, replacing any existing file. Errors are printed
        // rather than thrown, so the caller cannot tell a failed or skipped write from a
        // successful one.
        FileOutputStream outStream = null;
        File file = new File(FILEPATH + strFilename);
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                outStream = new FileOutputStream(file);
                outStream.write(strBuffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 从本地读取文件
     * @param context
     * @param strFilename 文件名
     */
    public static byte[] fileRead(Context context, String strFilename) {
        // Returns an empty array when storage is unmounted or the file is missing, because the
        // exception is caught and nothing was written to outStream. A read that fails partway
        // returns the bytes read so far.
        LogUtil.LogShow("UMFileHelper", "fileRead1", 113);
        FileInputStream inStream = null;
        File file = new File(FILEPATH + strFilename);
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                inStream = new FileInputStream(file);
                // Reads in chunks: a 2500-byte file arrives as 1024, 1024 and 452 bytes, then read
                // returns -1.
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still works below.
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        LogUtil.LogShow("UMFileHelper", "fileRead2", 113);
        return outStream.toByteArray();
    }

    /**
     * 输出日志到SD卡的文本文件
     * @param strBuffer
     */
    public static void logToSDFile(Context context, String strBuffer) {
        FileOutputStream fos = null;
        // Each call replaces the file, so it only ever holds the latest message, encoded with the
        // platform default charset.
        File file = new File("/sdcard/Test/" + "Log.txt");
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                fos = new FileOutputStream(file);
                fos.write(strBuffer.getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getExt(String fileName) {
        // Takes the text after the last dot: "movie.part1.mp4" gives "mp4", "README" gives "", and
        // "archive." gives "".
        int pos = fileName.lastIndexOf(".");
        if (pos == -1) {
            return "";
        } else {
            return fileName.substring(pos + 1, fileName.length());
        }
    }

    /**
     * Takes the text before the last dot: "movie.part1.mp4" gives "movie.part1", ".hidden" gives
     * "", and "README" is returned unchanged.
     */
    public static String getName(String fileName) {
        int pos = fileName.lastIndexOf(".");
        if (pos == -1) {
            return fileName;
        } else {
            return fileName.substring(0, pos);
        }
    }

    public UMFileHelper(Context pcontext) {
        context = pcontext;
        boolean sdCardExist = android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);

        issdacess = false;
        if (sdCardExist) {
            sdcardpath = Environment.getExternalStorageDirectory().getPath();
            sdcardpath += "/";
            issdacess = true;
        }
        filepath = context.getFilesDir().getPath();
        filepath += "//";
        LogUtil.LogShow("UMFileHelper", "filepath=" + filepath, 113);
    }

    /**
     * Free space is available blocks times block size, read fresh on each call: 1000 blocks of
     * 4096 bytes give 4,096,000. A file of exactly that size returns false because the test is
     * strict. Returns false if storage was not mounted at construction.
     */
    public boolean isCanSaveSdcard(long filesize) {
        boolean bRet = false;

        if (issdacess) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();

            long cansize = availableBlocks * blockSize;

            if (filesize < cansize) {
                bRet = true;
            }
        }

        return bRet;
    }

    /**
     * Same strict free-space test as isCanSaveSdcard, applied to the data partition, with no mount
     * check.
     */
    public boolean isCanSaveMemory(long filesize) {
        boolean bRet = false;

        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();

        long cansize = availableBlocks * blockSize;

        if (filesize < cansize) {
            bRet = true;
        }

        return bRet;
    }

    /**
     * 在SD卡上创建文件
     * 
     * @throws IOException
     */
    public File creatSDFile(String strfileName) throws IOException {
        // Returns null when SD access was not available at construction. The result of
        // createNewFile is ignored, so an existing file is returned as is. An IOException, for
        // example from a missing parent directory, reaches the caller.
        File file = null;
        if (issdacess) {
            file = new File(sdcardpath + strfileName);
            file.createNewFile();
        }
        return file;
    }

    /**
     * 在SD卡上创建目录
     * 
     * @param strDirectoryName
     */
    public File createSdDirectory(String strDirectoryName) {
        // Does not check issdacess, and ignores the result of mkdirs. Callers should test
        // isDirectory on the returned File.
        File file = null;
        try {
            file = new File(sdcardpath + strDirectoryName);
            if (!file.isDirectory()) {
                file.mkdirs();

            }

        } catch (SecurityException e) {

            e.printStackTrace();
        }
        LogUtil.LogShow("UMLogin", "create dir =" + file.getAbsolutePath(), 113);
        return file;
    }

    /**
     * Takes a full path with no prefix and tries to create the directory if it is missing. It
     * returns true whether or not that creation worked.
     */
    public boolean IsDirectory(String strdirectory) {
        try {
            if (!new File(strdirectory).isDirectory()) {
                new File(strdirectory).mkdirs();
            }

        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * True only when SD access was available at construction and the path exists and is not a
     * directory.
     */
    public boolean IsSDFileExist(String strFileName) {
        boolean bRet = true;
        if (issdacess) {
            File file = new File(sdcardpath + strFileName);
            if ((file == null) || !file.exists() || file.isDirectory()) {
                bRet = false;
            }
        } else {
            return false;
        }
        return bRet;
    }

    public String getSDcardPath() {
        return (sdcardpath);
    }

    /**
     * Returns false for a missing path or a directory. Otherwise it returns true without checking
     * the result of delete.
     */
    public boolean delSDFile(String strFileName) {
        File file = new File(sdcardpath + strFileName);
        if ((file == null) || !file.exists() || file.isDirectory()) {
            return false;
        }
        file.delete();
        return true;
    }

    /**
     * The result of mkdirs is ignored, and the File is returned either way.
     */
    public File creatSDDir(String strDirName) {
        File dir = new File(sdcardpath + strDirName);
        dir.mkdirs();
        return dir;
    }

    public boolean delSDDir(String strDirName) {
        File dir = new File(sdcardpath + strDirName);
        return delDir(dir);
    }

    /**
     * Both names are resolved under the SD prefix, and the result is whatever File.renameTo
     * reports.
     */
    public boolean renameSDFile(String strOldFileName, String strNewFileName) {
        File olefile = new File(sdcardpath + strOldFileName);
        File newfile = new File(sdcardpath + strNewFileName);
        boolean bret = olefile.renameTo(newfile);

        return bret;
    }

    public boolean copySDFileTo(String strSourceFile, String strDestFile) throws IOException {
        File s = new File(sdcardpath + strSourceFile);
        File d = new File(sdcardpath + strDestFile);
        return copyFileTo(s, d);

    }

    /**
     * Like copyFilesTo, this needs the destination directory to exist already; otherwise it
     * returns false without copying anything.
     */
    public boolean copySDFilesTo(String srcFileDir, String descFileDir) throws IOException {
        File s = new File(sdcardpath + srcFileDir);
        File d = new File(sdcardpath + descFileDir);
        return copyFilesTo(s, d);
    }

    public boolean moveSDFileTo(String srcFileName, String descFileName) throws IOException {
        File s = new File(sdcardpath + srcFileName);
        File d = new File(sdcardpath + descFileName);
        return moveFileTo(s, d);
    }

    public boolean moveSDFilesTo(String srcFileDir, String descFileDir) throws IOException {
        File s = new File(sdcardpath + srcFileDir);
        File d = new File(sdcardpath + descFileDir);
        return moveFilesTo(s, d);
    }

    /**
     * 在应用程序空间上创建文件
     */
    public File creatDataFile(String strfileName) {
        // Exceptions are caught and the File is still returned, so callers must check exists() to
        // learn whether creation succeeded.
        File file = null;
        try {
            file = new File(filepath + strfileName);
            file.createNewFile();
            LogUtil.LogShow("UMLogin", "creatDataFile path1=" + file.getAbsolutePath(), 113);
            LogUtil.LogShow("UMLogin", "creatDataFile path2=" + file.getAbsolutePath(), 113);
        } catch (IOException e) {
            e.printStackTrace();
        }
        catch (SecurityException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 在应用程序空间上创建文件夹
     * 
     * @param strDirectoryName
     */
    public File createDataDirectory(String strDirectoryName) {
        File file = null;
        try {
            file = new File(filepath + strDirectoryName);
            if (!file.isDirectory()) {
                file.mkdirs();
                // Checks isDirectory again after mkdirs, so the log reports the actual outcome.
                if (file.isDirectory()) {
                    LogUtil.LogShow("UMLogin", "data mkdir successfully", 113);
                } else {
                    LogUtil.LogShow("UMLogin", "data mkdir failed", 113);
                }
            }

        } catch (SecurityException e) {
            e.printStackTrace();
        }

        LogUtil.LogShow("UMLogin", "data directory=" + file.getAbsolutePath(), 113);

        return file;
    }

    /**
     * Goes through delFile, so a directory is refused and the result of delete is returned.
     */
    public boolean delDataFile(String strFileName) {
        File file = new File(filepath + strFileName);
        return delFile(file);
    }

    public boolean delDataDir(String strDirName) {
        File dir = new File(filepath + strDirName);
        return delDir(dir);
    }

    public boolean renameDataFile(String strOldFileName, String strNewFileName) {
        File olefile = new File(filepath + strOldFileName);
        File newfile = new File(filepath + strNewFileName);
        boolean bret = olefile.renameTo(newfile);
        return bret;
    }

    public boolean copyDataFileTo(String srcFileName, String descFileName) throws IOException {
        File s = new File(filepath + srcFileName);
        File d = new File(filepath + descFileName);
        return copyFileTo(s, d);
    }

    public boolean copyDataFilesTo(String srcFileDir, String descFileDir) throws IOException {
        File s = new File(filepath + srcFileDir);
        File d = new File(filepath + descFileDir);

        return copyFilesTo(s, d);
    }

    public boolean moveDataFileTo(String srcFileName, String descFileName) throws IOException {
        File s = new File(filepath + srcFileName);
        File d = new File(filepath + descFileName);
        return moveFileTo(s, d);
    }

    public boolean moveDataFilesTo(String srcFileDir, String descFileDir) throws IOException {
        File s = new File(filepath + srcFileDir);
        File d = new File(filepath + descFileDir);
        return moveFilesTo(s, d);
    }

    /**
     * Refuses directories. For a path that does not exist, delete simply returns false.
     */
    public boolean delFile(File file) {
        if (file.isDirectory()) {
            return false;
        }
        return file.delete();
    }

    /**
     * Removes the tree depth-first: for a/b/c.txt it deletes c.txt, then b, then a. It returns
     * true once the walk finishes, even if some single deletes failed.
     */
    public boolean delDir(File fileDir) {
        if ((fileDir == null) || !fileDir.exists() || fileDir.isFile()) {
            return false;
        }

        File files[] = fileDir.listFiles();
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                delDir(file);
            }
        }
        fileDir.delete();
        return true;
    }

    /**
     * Deletes only the regular files directly inside fileDir. Subdirectories and fileDir itself
     * are kept.
     */
    public boolean delDirAllFile(File fileDir) {
        if ((fileDir == null) || !fileDir.exists() || fileDir.isFile()) {
            return false;
        }

        File files[] = fileDir.listFiles();
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
        return true;
    }

    /**
     * Refuses if either path is a directory, and replaces any existing destination. Errors such as
     * a missing source are caught and turn into false even though the method declares IOException.
     */
    public boolean copyFileTo(File src, File des) throws IOException {
        if ((src.isDirectory()) || des.isDirectory()) {
            return false;
        }

        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            fis = new FileInputStream(src);
            fos = new FileOutputStream(des);
            byte[] buf = new byte[1024];
            int i = 0;
            try {
                while ((i = fis.read(buf)) != -1) {
                    fos.write(buf, 0, i);
                }
                fos.flush();
            } finally {
                fis.close();
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean copyFilesTo(File srcFileDir, File descFileDir) throws IOException {
        boolean bResult = false;
        // Both source and destination must already be directories. The top-level destination is
        // never created here; missing subdirectories under it are.
        if (!(srcFileDir.isDirectory()) || !(descFileDir.isDirectory())) {
            return false;
        }
        if (descFileDir.exists()) {
            File[] sourceFiles = srcFileDir.listFiles();
            // Results of the per-file copies are ignored, so true means the walk finished, not
            // that every file copied.
            for (int i = 0; i < sourceFiles.length; i++) {
                if (sourceFiles[i].isFile()) {
                    File destFile = new File(descFileDir.getPath() + "/" + sourceFiles[i].getName());
                    copyFileTo(sourceFiles[i], destFile);
                } else if (sourceFiles[i].isDirectory()) {
                    File descDir = new File(descFileDir.getPath() + "/" + sourceFiles[i].getName());
                    // The subdirectory must exist before the recursive call, because copyFilesTo
                    // refuses a destination that is not already a directory.
                    descDir.mkdirs();
                    copyFilesTo(sourceFiles[i], descDir);
                }
            }
            return true;
        }
        return bResult;
    }

    public boolean moveFileTo(File srcFile, File descFile) throws IOException {
        boolean bResult = false;

        // A move is a copy followed by deleting the source, so it also works where renameTo
        // cannot. The source is kept if the copy fails, and the result of the delete is not
        // checked.
        boolean iscopy = copyFileTo(srcFile, descFile);
        if (!iscopy) {
            return false;
        } else {
            delFile(srcFile);
            bResult = true;
        }
        return bResult;
    }

    /**
     * Both paths must already be directories. Each file is moved through moveFileTo, and each
     * subdirectory is recreated under the destination before recursing. The method returns true
     * after the walk even if some moves failed.
     */
    public boolean moveFilesTo(File srcFileDir, File descFileDir) throws IOException {
        if (!(srcFileDir.isDirectory()) || !(descFileDir.isDirectory())) {
            return false;
        }
        File srcDir = srcFileDir;
        File[] srcDirFiles = srcDir.listFiles();
        for (int i = 0; i < srcDirFiles.length; i++) {
            if (srcDirFiles[i].isFile()) {
                File oneDestFile = new File(descFileDir.getPath() + "/" + srcDirFiles[i].getName());

                if (moveFileTo(srcDirFiles[i], oneDestFile)) {
                    delFile(srcDirFiles[i]);
                }
            } else if (srcDirFiles[i].isDirectory()) {
                File oneDestFile = new File(descFileDir.getPath() + "/" + srcDirFiles[i].getName());
                oneDestFile.mkdirs();
                // A source subdirectory is deleted only when its recursive move succeeded and it
                // is now empty, so files that failed to copy keep it in place.
                if (moveFilesTo(srcDirFiles[i], oneDestFile) && srcDirFiles[i].list().length == 0) {
                    delDir(srcDirFiles[i]);
                }
            }
        }
        return true;
    }
}
