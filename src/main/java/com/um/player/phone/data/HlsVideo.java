/*
 * Implements IVideo as an empty entry for HLS: every getter returns null, 0 or false and every
 * setter ignores its argument, so the object carries no path, name, size, duration or thumbnail.
 */
package com.um.player.phone.data;

import android.graphics.Bitmap;

/*
 * HLS类型的文件
 * 
 * **/
public class HlsVideo implements IVideo {

	@Override
	public long getSize() {
		return 0;
	}

	@Override
	public String getFormattedLastPlayTime() {

		return null;
	}

	@Override
	public String getLastPlayTime() {

		return null;
	}

	@Override
	public void setLastPlayTime(String createtime) {

	}

	@Override
	public String getFormattedSize() {

		return null;
	}

	@Override
	public void setSize(long size) {

	}

	@Override
	public Bitmap getThumbnail() {

		return null;
	}

	/**
	 * Always false, so the thumbnail thread in UMVideoManager would call GetVedioInfo.fill on such
	 * an entry every time it reaches it.
	 */
	@Override
	public boolean hasThumbnail() {

		return false;
	}

	@Override
	public void setThumbnail(Bitmap thumbnail) {

	}

	@Override
	public String getPath() {

		return null;
	}

	@Override
	public void setPath(String path) {

	}

	@Override
	public String getFormattedDuration() {

		return null;
	}

	@Override
	public long getDuration() {

		return 0;
	}

	@Override
	public void setDuration(long duration) {

	}

	@Override
	public String getFormattedLastPlayDuration() {

		return null;
	}

	@Override
	public int getLastPlayDuration() {

		return 0;
	}

	@Override
	public void setLastPlayDuration(int lastPlayDuration) {

	}

	@Override
	public String getName() {

		return null;
	}

	@Override
	public String getDirName() {

		return null;
	}

	@Override
	public String getSubTitlePath() {

		return null;
	}

	@Override
	public void setSubTitlePath(String subTitlePath) {

	}

	/**
	 * A null thumbnail path means BitmapCache.clearVideos finds no entry for this video and skips
	 * it.
	 */
	@Override
	public String getThumbnailPath() {
		return null;
	}

	@Override
	public void setThumbnailPath(String thumbnailPath) {

	}

	@Override
	public void setName(String name) {

	}

	@Override
	public void setVideoWidth(long nWidth) {

	}

	/**
	 * Width and height stay 0 whatever is set, because the setters store nothing.
	 */
	@Override
	public long getVideoWidth() {
		return 0;
	}

	@Override
	public void setVideoHeight(long height) {

	}

	@Override
	public long getVideoHeight() {
		return 0;
	}

}
