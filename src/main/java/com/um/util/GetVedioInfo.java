/*
 * Reads a video's duration, size and a frame through UMCodecsInfo, used as one static session:
 * setDataSouece first, then the queries, then release. putIntoDataBase wraps a file in a UMVideo,
 * fills it this way when asked, and registers it with the video manager and the database.
 */
package com.um.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.um.player.codecs.UMCodecsInfo;
import com.um.player.phone.data.IVideo;
import com.um.player.phone.data.UMVideo;
import com.um.player.phone.data.UMVideoManager;
import com.um.player.phone.db.DbAssist;

import java.io.File;

@SuppressLint("NewApi")
public class GetVedioInfo {
	
	public static void fill(IVideo video) {
		UMCodecsInfo.setDataSouece(video.getPath());
		// Integer division by 1000, so 2500 becomes 2.
		int duration = UMCodecsInfo.getDuration() / 1000;
		video.setDuration(duration);
		
		int width = UMCodecsInfo.getVideoWidth();
		video.setVideoWidth(width);
		
		int height = UMCodecsInfo.getVideoHeight();
		video.setVideoHeight(height);
		
		if(!video.hasThumbnail()) {
			Bitmap bm = UMCodecsInfo.snapshot();
			if(null != bm) {
				// The frame is scaled to a fixed 220 by 168 thumbnail.
				bm = ThumbnailUtils.extractThumbnail(bm, 220, 168);
				video.setThumbnail(bm);
			}
		}
		
		UMCodecsInfo.release();
	}
	
	public static boolean putIntoDataBase(ContentResolver cr, File file, boolean bWifi) {
		boolean isSuccess = false;
		if(null != file) {
			UMVideo video = new UMVideo(file);
			
			if(bWifi) {
				fill(video); // 从codecs获取相关属性
			}
			UMVideoManager.getDefault().addUMVideo(video);
			DbAssist.insert(cr, video);// 保存到数据库中
			// The result is true whenever file is not null; it does not depend on the insert.
			isSuccess = true;
		}
		return isSuccess;
	}

	public static Bitmap snapshot(String videoPath, long msec, int nw, int nh) {
		UMCodecsInfo.setDataSouece(videoPath);
		// The time is cast to int before the frame is taken.
		Bitmap bm = UMCodecsInfo.snapshot((int) msec);
		if (bm != null) {
			bm = ThumbnailUtils.extractThumbnail(bm, nw, nh);
		}
		UMCodecsInfo.release();
		return bm;
	}
	
}
