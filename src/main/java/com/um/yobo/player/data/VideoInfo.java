/*
 * Describes one local or online video for the player: path parts, web and stream URLs, position,
 * duration, download progress and a thumbnail path. Building it from a File moves a "/sdcard/"
 * path under "/mnt" when that copy exists. setPath then derives the parent path, the file name and
 * the thumbnail path. Thumbnail bitmaps go into ThumbnailCache, keyed by thumbnailPath. Instances
 * cross process or component boundaries as Parcelables, so the order of fields in writeToParcel
 * fixes the order in which they are read back.
 */
package com.um.yobo.player.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.um.player.phone.util.TimeUtil;
import com.um.yobo.util.ToastUtils;

import java.io.File;

public class VideoInfo implements Parcelable{

	int type = 1;
	String path;
	String parentPath;
	String fileName;
	String title = "";
	String description = "";
	String webUrl;
	String videoUrl;
	long position;
	long duration;
	long downloadedBytes = 0;
	long totalBytes = 0;
	long fileSize;
	String thumbnailPath;

	public VideoInfo(){}
	public VideoInfo(File file){
		String path = file.getAbsolutePath();
		// Example: "/sdcard/a.mp4" becomes "/mnt/sdcard/a.mp4" only if that file exists. The
		// prefix test is case-insensitive, but the original case is kept in the new path.
		if(path.toLowerCase().startsWith("/sdcard/")){
			String storagePath = "/mnt" + path;
			if(new File(storagePath).exists()){
				path = storagePath;
			}
		}
		setPath(path);
		// File.length gives 0 when the file does not exist.
		fileSize = file.length();
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	/**
	 * If getThumbnailPath returns null, thumbnailPath becomes null and the bitmap is neither
	 * cached nor recycled.
	 */
	public void saveThumbnail(Bitmap thumbnail) {
		thumbnailPath = ToastUtils.getThumbnailPath(this, thumbnail);
		if (thumbnailPath != null) {
			ThumbnailCache.put(thumbnailPath, thumbnail);
			thumbnail.recycle();
		}
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * The int argument is widened into the long field.
	 */
	public void setPosition(int pos) {
		this.position = pos;
	}

	public void setDownloadedBytes(long downloadedBytes) {
		this.downloadedBytes = downloadedBytes;
	}

	public void setDescription(String aData) {
		description = aData;
	}

	public String getDescription() {
		return description;
	}

	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	public void setWebUrl(String aUrl) {
		webUrl = aUrl;
	}

	public String getWebUrl() {
		return webUrl;
	}

	/**
	 * A null or empty path sets only path and leaves parentPath, fileName and thumbnailPath as
	 * they were. Directory names are kept as they are. File names are trimmed and also get a
	 * thumbnail path, which is reserved in the cache with a null bitmap.
	 */
	public void setPath(String aPath) {
		path = aPath;
		if (!StringUtils.isEmpty(aPath)) {
			File file = new File(aPath);
			parentPath = file.getParent();
			if (file.isDirectory()) {
				fileName = file.getName();
			} else {
				fileName = file.getName().trim();
				thumbnailPath = ToastUtils.getThumbnailPath(aPath);
				ThumbnailCache.put(thumbnailPath, null); // Reserve an entry for this thumbnail path
			}
		}
	}

	public String getPath() {
		return path;
	}

	public void setThumbnailPath(String aThumbnailPath) {
		thumbnailPath = aThumbnailPath;
	}

	public String getDurationText() {
		// Duration is divided by 1000 before formatting, so 3725000 becomes 3725 seconds.
		return TimeUtil.s2hms(duration / 1000);
	}

	public void setFileName(String strFileName) {
		fileName = strFileName;
	}

	public long getDuration() {
		return duration;
	}

	public long getPosition() {
		return position;
	}

	public String getFileName() {
		return fileName;
	}

	public String getParentPath() {
		return parentPath;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setParentPath(String aParentPath) {
		parentPath = aParentPath;
	}

	public void setVideoUrl(String aVideoUrl) {
		videoUrl = aVideoUrl;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	/**
	 * This checks the file on disk and needs it to be non-empty, while getThumbnail reads only the
	 * in-memory cache.
	 */
	public boolean hasThumbnail() {
		if (thumbnailPath != null) {
			File file = new File(thumbnailPath);
			if (file.exists() && file.length() > 0) {
				return true;
			}
		}
		return false;
	}

	public Bitmap getThumbnail() {
		return ThumbnailCache.get(thumbnailPath);
	}

	public long getDownloadedBytes() {
		return downloadedBytes;
	}
	
	public long getTotalBytes() {
		return totalBytes;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(path);
		dest.writeLong(duration);
		dest.writeString(webUrl);
		dest.writeLong(position);
		dest.writeLong(fileSize);
		dest.writeString(fileName);
		dest.writeString(parentPath);
		dest.writeString(videoUrl);
		dest.writeString(thumbnailPath);
		dest.writeLong(downloadedBytes);
		dest.writeLong(totalBytes);
		dest.writeInt(type);
		dest.writeString(title);
		dest.writeString(description);
	}
	
	public static final Parcelable.Creator CREATOR 
			= new VideoInfoCreator();
}
