/*
 * Saves and locates thumbnail images for videos and their sections under the app's storage root.
 * getThumbnailDir turns a video into a per-video directory. saveVideoThumbnail and
 * saveSectionThumbnail create that directory and pass the bitmap to saveBitmap.
 * getThumbnailFullPath rebuilds the path that the video thumbnail is written to, so callers can
 * find it again.
 */
package com.um.player.phone.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.um.player.phone.data.UMSection;
import com.um.player.phone.data.UMVideo;
import com.um.player.phone.videos.MainUIActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil {
    /**
     * Base file name shared by the writers and getThumbnailFullPath; section files add "_" and the
     * section duration to it.
     */
    static String strThumbnailFileName = "thumbnail";
	public static Bitmap getBitmap(String path){
		return BitmapFactory.decodeFile(path);
	}
	
	/**
	 * Writes the bitmap as JPEG at quality 100 to exactly fullpath, adding no extension, and
	 * returns that path, or null if opening, compressing or closing throws.
	 */
	public static String saveBitmap(Bitmap bitmap,String fullpath) {
		try {
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fullpath));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
			fullpath = null;
		}
		return fullpath;
	}
	
    public static String saveVideoThumbnail(UMVideo video, Bitmap thumbnail) {
        String savedPath = null;
        
        // A null thumbnail, or a directory that cannot be created, leaves savedPath null.
        if (thumbnail != null) {
                String path = getThumbnailDir(video);
                if (mkDirs(path)) {
                        savedPath = saveBitmap(thumbnail, path + "/" + strThumbnailFileName);
                }
        }
        
        return savedPath;
    }
    
    /** Beside the video's thumbnail, one file a section, named by its time. */
    public static String saveSectionThumbnail(UMSection section, Bitmap thumbnail) {
        // Returns null under the same conditions as saveVideoThumbnail: null bitmap or failed
        // directory creation.
        String savedPath = null;
        
        if (thumbnail != null) {
                String path = getThumbnailDir(section.getVideo());
                if (mkDirs(path)) {
                        savedPath = saveBitmap(thumbnail, path + "/" + strThumbnailFileName + "_" + section.getDuration());
                }
        }
        
        return savedPath;
    }
    
    /**
     * Builds DIR_ROOT, then the video's dir name, then "//", then the file name taken from its
     * path with the last "." replaced by "__", and trims the result. For a file named
     * "clip.v2.mp4" the last part becomes "clip.v2__mp4".
     */
    public static String getThumbnailDir(UMVideo video){
        String strBegin = IConstants.DIR_ROOT +video.getPath();
        String strFullPath = video.getPath();
        String strVideoDir = video.getDirName();
        String strVideoName = video.getName();
        
        strVideoName = MainUIActivity.getFileName(strFullPath);
        int npos = strVideoName.lastIndexOf(".");
        if(-1 != npos){
            String strHeadName = strVideoName.substring(0, npos);
            String strExt = strVideoName.substring(npos + 1);
            strVideoName = strHeadName + "__" + strExt;
        }else{
            strVideoName = strVideoName.replace(".", "__");
        }
        
        return (IConstants.DIR_ROOT + strVideoDir+"//"+strVideoName).trim();
    }
    public static String getThumbnailFullPath(UMVideo video){
        String strThumbPath = IConstants.DIR_ROOT + video.getPath();
        strThumbPath.trim();
        strThumbPath = getThumbnailDir(video);
        return strThumbPath + "/" + strThumbnailFileName;
    }
    
    /**
     * True when the path already exists or mkdirs created it along with any missing parents.
     */
    private static boolean mkDirs(String path) {
        File parent = new File(path);
        return parent.exists() ? true : parent.mkdirs();
    } 
}
