/*
 * Maps a VideoInfo to the umvideo columns and inserts, updates or deletes rows through the
 * ContentResolver, matching rows by their path column.
 */
package com.um.yobo.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.um.player.phone.db.DbConstants.UMVideoTable;
import com.um.yobo.player.data.VideoInfo;

/**
 * The played videos in the main version's umvideo table (its provider), keyed by path like
 * com.um.player.phone.db.DbAssist. The columns hold what VideoInfo keeps in its reused fields:
 * the subtitle in videoUrl, the size in downloadedBytes/totalBytes, the last play time in webUrl
 * and the position as the last play duration.
 */
public class VideoDbUtils {

	private static ContentValues values(VideoInfo video) {
		// The path is left out here, so update cannot change which row a video belongs to; insert
		// adds the path itself.
		ContentValues values = new ContentValues();
		values.put(UMVideoTable.VIDEO_SUBTITLEPATH, video.getVideoUrl());
		values.put(UMVideoTable.VIDEO_THUMBNAILPATH, video.getThumbnailPath());
		values.put(UMVideoTable.VIDEO_DURATION, video.getDuration());
		// downloadedBytes goes to the width column and totalBytes to the height column.
		values.put(UMVideoTable.VIDEO_WIDTH, video.getDownloadedBytes());
		values.put(UMVideoTable.VIDEO_HEIGHT, video.getTotalBytes());
		values.put(UMVideoTable.VIDEO_LASTPLAYDTIME, video.getWebUrl());
		values.put(UMVideoTable.VIDEO_LASTPLAYDRUATION, video.getPosition());
		return values;
	}

	/** False when the provider refuses the row. */
	public static boolean insert(ContentResolver resolver, VideoInfo video) {
		Uri uri = null;
		try {
			ContentValues values = values(video);
			values.put(UMVideoTable.VIDEO_PATH, video.getPath());
			uri = resolver.insert(UMVideoTable.CONTENT_URI, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also false when the insert throws; the exception is only printed.
		return uri != null;
	}

	/** False when no row has the video's path. */
	public static boolean update(ContentResolver resolver, VideoInfo video) {
		// Updates every row with that path; the count of changed rows decides the result.
		return resolver.update(UMVideoTable.CONTENT_URI, values(video), UMVideoTable.VIDEO_PATH + "=?",
				new String[] { video.getPath() }) > 0;
	}

	/** Removes every row with the video's path. */
	public static boolean delete(ContentResolver resolver, VideoInfo video) {
		// Exceptions from the resolver are not caught here, unlike in insert.
		return resolver.delete(UMVideoTable.CONTENT_URI, UMVideoTable.VIDEO_PATH + "=?",
				new String[] { video.getPath() }) > 0;
	}
}
