package com.um.yobo.player.data;

import android.graphics.Bitmap;

import com.um.player.phone.data.BitmapCache;

/**
 * Thumbnails by the path of their file, kept by the main version's BitmapCache. A bitmap that was
 * recycled after put (VideoInfo.saveThumbnail does so) is read back from its file.
 */
public class ThumbnailCache {

	public static void put(String path, Bitmap bitmap) {
		BitmapCache.addBitmap(path, bitmap);
	}

	public static Bitmap get(String path) {
		return BitmapCache.getBitmap(path);
	}
}
