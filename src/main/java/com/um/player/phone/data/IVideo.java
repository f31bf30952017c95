/*
 * Describes one playable entry in the player's lists: its path, display name and parent directory,
 * size, duration, frame size, subtitle and thumbnail paths, and the last play time and position.
 * Size, durations and play time also have formatted string forms for display.
 */
package com.um.player.phone.data;

import android.graphics.Bitmap;

public interface IVideo {
	public String getFormattedSize();

	public long getSize();

	public void setSize(long size);

	public String getFormattedLastPlayTime();

	public String getLastPlayTime();

	public void setLastPlayTime(String createtime);

	public void setName(String name);

	public Bitmap getThumbnail();

	public void setThumbnail(Bitmap thumbnail);

	/**
	 * 判断缩略图是否已存在（缩略图文件存在且不为空）
	 * */
	public boolean hasThumbnail();

	public String getPath();

	public void setPath(String path);

	public String getFormattedDuration();

	public long getDuration();

	public void setDuration(long duration);

	public String getFormattedLastPlayDuration();

	public int getLastPlayDuration();

	public void setLastPlayDuration(int lastPlayDuration);

	public String getName();

	public String getDirName();

	public String getSubTitlePath();

	public void setSubTitlePath(String subTitlePath);

	/**
	 * In UMVideo this path is also the key that getThumbnail and BitmapCache.clearVideos look up
	 * in BitmapCache.
	 */
	public String getThumbnailPath();

	public void setThumbnailPath(String thumbnailPath);
	
	public void setVideoWidth(long nWidth);
	public long getVideoWidth();
	
	public void setVideoHeight(long height);
	public long getVideoHeight();
}
