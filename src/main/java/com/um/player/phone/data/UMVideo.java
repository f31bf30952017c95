/*
 * Holds the metadata of one local video file. Setting the path derives the directory, the name and
 * a thumbnail path under IConstants.DIR_ROOT, and registers that path in BitmapCache with no
 * bitmap, so getThumbnail loads the image lazily through the cache. setThumbnail writes a new
 * bitmap to disk through BitmapUtil and caches it. The other fields are plain values filled from
 * the database or by callers.
 */
package com.um.player.phone.data;

import android.graphics.Bitmap;

import com.um.player.phone.util.BitmapUtil;
import com.um.player.phone.util.IConstants;
import com.um.player.phone.util.TimeUtil;

import java.io.File;

public class UMVideo implements IVideo {
	private String name;
	private String path;
	private long size;
	private long duration;
	private int lastPlayDuration;
	private String lastPlayTime;

	private String thumbnailPath;
	private String subTitlePath;
	private String dirName;

	long nVideoWidth = 0;
	long nVideoHeigth = 0;

	public UMVideo() {
	}

	/**
	 * A path under /sdcard/ becomes /mnt/sdcard/... when that file exists, so the same file gets
	 * the same path and directory key either way; e.g. /sdcard/a.mp4 becomes /mnt/sdcard/a.mp4.
	 */
	public UMVideo(File file) {
		String path = file.getAbsolutePath();
		if (path.toLowerCase().startsWith("/sdcard/")) {
			String p = "/mnt" + path;
			if (new File(p).exists()) {
				path = p;
			}
		}
		setPath(path);
		size = file.length();
	}

	@Override
	public long getSize() {
		return size;
	}

	@Override
	public String getFormattedLastPlayTime() {
		// lastPlayTime must hold a number as text, because parseLong throws NumberFormatException
		// on anything else.
		return lastPlayTime == null ? "" : TimeUtil.s2ymdhms(Long
				.parseLong(lastPlayTime));
	}

	@Override
	public String getLastPlayTime() {
		return lastPlayTime;
	}

	@Override
	public void setLastPlayTime(String createtime) {
		this.lastPlayTime = createtime;
	}

	@Override
	public String getFormattedSize() {
		// Example: a size of 1572864 bytes gives 1572864 / 1024 / 1024 = 1.5, shown as "1.50 MB".
		return size == 0 ? "0 MB" : String.format("%.2f MB",
				size / 1024f / 1024f);
	}

	@Override
	public void setSize(long size) {
		this.size = size;
	}

	@Override
	public Bitmap getThumbnail() {
		return BitmapCache.getBitmap(thumbnailPath);
	}

	@Override
	public boolean hasThumbnail() {
		// True only when a thumbnail path is set and a non-empty file exists there.
		if (thumbnailPath != null) {
			File file = new File(thumbnailPath);
			if (file.exists() && file.length() > 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void setThumbnail(Bitmap thumbnail) {
		// When the save yields null, the thumbnail path becomes null and nothing is cached.
		this.thumbnailPath = BitmapUtil.saveVideoThumbnail(this, thumbnail);
		if (thumbnailPath != null) {
			BitmapCache.addBitmap(thumbnailPath, thumbnail);
			// The bitmap is recycled right after it is cached, so BitmapCache.getBitmap sees a
			// recycled bitmap and reloads the saved file on the next request.
			thumbnail.recycle();
		}
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public void setPath(String path) {
		this.path = path;
		File file = new File(path);
		this.dirName = file.getParent();
		// Directories keep their name untrimmed and get no thumbnail path.
		if (file.isDirectory()) {
			this.name = file.getName();
		} else {
			this.name = file.getName().trim();
			// Example: the name "clip.mp4" gives DIR_ROOT + "clip.mp4/thumbnail.jpg", so files
			// with the same name in different directories share one thumbnail path.
			String namePath = (IConstants.DIR_ROOT + name).trim();
			this.thumbnailPath = namePath + "/thumbnail.jpg";
			// Registers the path with an empty reference, so getThumbnail loads the file from disk
			// on first use.
			BitmapCache.addBitmap(thumbnailPath, null);
		}
	}

	@Override
	public String getFormattedDuration() {
		return TimeUtil.s2ms(duration);
	}

	@Override
	public long getDuration() {
		return duration;
	}

	@Override
	public void setDuration(long duration) {
		this.duration = duration;
	}

	@Override
	public String getFormattedLastPlayDuration() {
		return TimeUtil.s2hms(lastPlayDuration);
	}

	@Override
	public int getLastPlayDuration() {
		return lastPlayDuration;
	}

	@Override
	public void setLastPlayDuration(int lastPlayDuration) {
		this.lastPlayDuration = lastPlayDuration;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDirName() {
		return dirName;
	}

	@Override
	public String getSubTitlePath() {
		return subTitlePath;
	}

	@Override
	public void setSubTitlePath(String subTitlePath) {
		this.subTitlePath = subTitlePath;
	}

	@Override
	public String getThumbnailPath() {
		return thumbnailPath;
	}

	@Override
	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	@Override
	public void setName(String name) {

		this.name = name;
	}

	@Override
	public void setVideoWidth(long nWidth) {
		this.nVideoWidth = nWidth;

	}

	@Override
	public long getVideoWidth() {
		return this.nVideoWidth;
	}

	@Override
	public void setVideoHeight(long height) {
		this.nVideoHeigth = height;

	}

	@Override
	public long getVideoHeight() {
		return this.nVideoHeigth;
	}

}
