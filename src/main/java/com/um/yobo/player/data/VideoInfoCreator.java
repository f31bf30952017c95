package com.um.yobo.player.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a VideoInfo back in the order VideoInfo.writeToParcel writes it.
 */
public class VideoInfoCreator implements Parcelable.Creator<VideoInfo> {

	@Override
	public VideoInfo createFromParcel(Parcel source) {
		VideoInfo info = new VideoInfo();
		info.path = source.readString();
		info.duration = source.readLong();
		info.webUrl = source.readString();
		info.position = source.readLong();
		info.fileSize = source.readLong();
		info.fileName = source.readString();
		info.parentPath = source.readString();
		info.videoUrl = source.readString();
		info.thumbnailPath = source.readString();
		info.downloadedBytes = source.readLong();
		info.totalBytes = source.readLong();
		info.type = source.readInt();
		info.title = source.readString();
		info.description = source.readString();
		return info;
	}

	@Override
	public VideoInfo[] newArray(int size) {
		return new VideoInfo[size];
	}
}
