/*
 * Maps IVideo objects to rows of the video table through a ContentResolver, using the path column
 * as the key for every lookup, update and delete. Each static method builds ContentValues or a
 * path selection for the provider's table URI, then turns the returned row count or URI into a
 * boolean. fillVideo reads a stored row back into the object, while insert and the two update
 * methods write the object's fields out.
 */
package com.um.player.phone.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.um.player.phone.data.IVideo;

public class DbAssist {
	/**
	 * Deletes every row whose path differs from the string -1; rows with a NULL path stay, since a
	 * SQL comparison with NULL is never true. An already empty table gives false.
	 */
	public static boolean clearAll(ContentResolver providerResolver){
		int nrows = 0;
		nrows = providerResolver.delete(DbConstants.UMVideoTable.CONTENT_URI, DbConstants.UMVideoTable.VIDEO_PATH+"<>?", new String[]{"-1"});
		return nrows>0?true:false;
	}
	/**
	 * Overwrites the metadata of every row whose path equals video.getPath(), but not the path
	 * itself. False means no row matched; exceptions are not caught here.
	 */
	public static boolean update(ContentResolver providerResolver,IVideo video){
		int nrows = 0;
		ContentValues values = new ContentValues();
		values.put(DbConstants.UMVideoTable.VIDEO_SUBTITLEPATH, video.getSubTitlePath());
		values.put(DbConstants.UMVideoTable.VIDEO_THUMBNAILPATH, video.getThumbnailPath());
		values.put(DbConstants.UMVideoTable.VIDEO_DURATION, video.getDuration());
		values.put(DbConstants.UMVideoTable.VIDEO_LASTPLAYDTIME, video.getLastPlayTime());
		values.put(DbConstants.UMVideoTable.VIDEO_LASTPLAYDRUATION, video.getLastPlayDuration());
		values.put(DbConstants.UMVideoTable.VIDEO_WIDTH, video.getVideoWidth());
		values.put(DbConstants.UMVideoTable.VIDEO_HEIGHT, video.getVideoHeight());
		nrows = providerResolver.update(DbConstants.UMVideoTable.CONTENT_URI, values, DbConstants.UMVideoTable.VIDEO_PATH+"=?", new String[]{video.getPath()});
		return nrows>0?true:false;
	}
	/**
	 * Selects the row by lastFilepath and overwrites every column, path included, from the video.
	 * For example, lastFilepath /a.mp4 with video.getPath() /b.mp4 rewrites that row's path to
	 * /b.mp4. Any exception is printed and yields false.
	 */
	public static boolean update(ContentResolver providerResolver,IVideo video,String lastFilepath){
		int nrows = 0;
		try {
			ContentValues values = new ContentValues();
			values.put(DbConstants.UMVideoTable.VIDEO_SUBTITLEPATH, video.getSubTitlePath());
			values.put(DbConstants.UMVideoTable.VIDEO_THUMBNAILPATH, video.getThumbnailPath());
			values.put(DbConstants.UMVideoTable.VIDEO_DURATION, video.getDuration());
			values.put(DbConstants.UMVideoTable.VIDEO_LASTPLAYDTIME, video.getLastPlayTime());
			values.put(DbConstants.UMVideoTable.VIDEO_LASTPLAYDRUATION, video.getLastPlayDuration());
			values.put(DbConstants.UMVideoTable.VIDEO_PATH, video.getPath());
			values.put(DbConstants.UMVideoTable.VIDEO_WIDTH, video.getVideoWidth());
			values.put(DbConstants.UMVideoTable.VIDEO_HEIGHT, video.getVideoHeight());
			nrows = providerResolver.update(DbConstants.UMVideoTable.CONTENT_URI, values, DbConstants.UMVideoTable.VIDEO_PATH+"=?", new String[]{lastFilepath});
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return nrows>0?true:false;
	}
	/**
	 * Does not check for an existing row, so two calls store two rows for one path. The provider
	 * throws IllegalArgumentException when the database insert fails; it is caught here and
	 * reported as false.
	 */
	public static boolean insert(ContentResolver providerResolver,IVideo video){
		Uri uri = null;
		try {
			ContentValues values = new ContentValues();
			values.put(DbConstants.UMVideoTable.VIDEO_PATH, video.getPath());
			values.put(DbConstants.UMVideoTable.VIDEO_SUBTITLEPATH, video.getSubTitlePath());
			values.put(DbConstants.UMVideoTable.VIDEO_THUMBNAILPATH, video.getThumbnailPath());
			values.put(DbConstants.UMVideoTable.VIDEO_DURATION, video.getDuration());
			values.put(DbConstants.UMVideoTable.VIDEO_WIDTH, video.getVideoWidth());
			values.put(DbConstants.UMVideoTable.VIDEO_HEIGHT, video.getVideoHeight());
			values.put(DbConstants.UMVideoTable.VIDEO_LASTPLAYDTIME, video.getLastPlayTime());
			values.put(DbConstants.UMVideoTable.VIDEO_LASTPLAYDRUATION, video.getLastPlayDuration());
			uri = providerResolver.insert(DbConstants.UMVideoTable.CONTENT_URI, values);				
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uri!=null?true:false;
	}
	public static boolean delete(ContentResolver providerResolver,IVideo video){
		int nrows = 0;
		nrows = providerResolver.delete(DbConstants.UMVideoTable.CONTENT_URI, DbConstants.UMVideoTable.VIDEO_PATH+"=?", new String[]{video.getPath()});
		return nrows>0?true:false;
	}
	/**
	 * Copies the first row stored for the video's path into the object; any further rows with that
	 * path are ignored. With no row it returns false and leaves the object unchanged.
	 */
	public static boolean fillVideo(ContentResolver providerResolver,IVideo video){
		Cursor pCur = providerResolver.query(DbConstants.UMVideoTable.CONTENT_URI, null
				, DbConstants.UMVideoTable.VIDEO_PATH+"=?", new String[]{video.getPath()}, null);
		if(pCur.getCount() == 0){
			pCur.close();
			return false;
		}
		pCur.moveToFirst();
		video.setSubTitlePath(pCur.getString(pCur.getColumnIndex(DbConstants.UMVideoTable.VIDEO_SUBTITLEPATH)));
		video.setDuration(pCur.getInt(pCur.getColumnIndex(DbConstants.UMVideoTable.VIDEO_DURATION)));
		video.setVideoWidth(pCur.getInt(pCur.getColumnIndex(DbConstants.UMVideoTable.VIDEO_WIDTH)));
		video.setVideoHeight(pCur.getInt(pCur.getColumnIndex(DbConstants.UMVideoTable.VIDEO_HEIGHT)));
		video.setLastPlayTime(pCur.getString(pCur.getColumnIndex(DbConstants.UMVideoTable.VIDEO_LASTPLAYDTIME)));
		video.setLastPlayDuration(pCur.getInt(pCur.getColumnIndex(DbConstants.UMVideoTable.VIDEO_LASTPLAYDRUATION)));
		video.setThumbnailPath(pCur.getString(pCur.getColumnIndex(DbConstants.UMVideoTable.VIDEO_THUMBNAILPATH)));
		pCur.close();
		return true;
	}
}
