/*
 * Keeps thumbnail bitmaps in a static map from file path to soft reference, so the garbage
 * collector can reclaim them when memory runs low. getBitmap reloads a bitmap from disk through
 * BitmapUtil when its entry is absent, cleared or recycled, and stores the result again.
 * clearVideos and clear recycle cached bitmaps, and clear also drops the map so that the next
 * addBitmap creates a new one.
 */
package com.um.player.phone.data;

import android.graphics.Bitmap;

import com.um.player.phone.util.BitmapUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 这是对Bitmap进行缓存的管理类，它负责对bitmap数据的缓存管理，防止内存溢出
 * 在使用此类是需要调用BitmapUtil.saveVideoThumbnail()方法先将bitmap存起来获取到
 * *全路径，然后再使用此类的addBitmap()方法将图片的全路径作为key缓存起来。将来需要
 * 使用时直接调用getBitmap()方法获取bitmap即可
 * 
 */
public class BitmapCache {

	/**
	 * Null until the first addBitmap and again after clear; while it is null, getBitmap returns
	 * null without reading the disk.
	 */
	private static HashMap<String, SoftReference<Bitmap>> map;

	public static void addBitmap(String path, Bitmap bitmap) {
		if (map == null) {
			map = new HashMap<String, SoftReference<Bitmap>>();
		}
		// A null bitmap is wrapped too, so the path becomes a known key whose get() yields null,
		// and getBitmap then loads it from disk.
		SoftReference<Bitmap> sb = new SoftReference<Bitmap>(bitmap);
		map.put(path, sb);
	}

	/**
	 * 功能：根据key（图片的全路径）获取图片
	 * @param path--即图片的全路径
	 * return bitmap
	 * 
	 * **/
	public static Bitmap getBitmap(String path) {
		if (map == null) {
			return null;
		}
		SoftReference<Bitmap> obj = map.get(path);
		if (obj == null) {
			Bitmap bb = BitmapUtil.getBitmap(path);
			addBitmap(path, bb);
			return bb;
		}
		Bitmap bb = obj.get();
		// A recycled bitmap can no longer be drawn, so it is treated like a collected one and
		// reloaded from the path.
		if (bb != null && !bb.isRecycled()) {
			return bb;
		}
		bb = BitmapUtil.getBitmap(path);
		addBitmap(path, bb);
		return bb;
	}

	/**
	 * 删除一个目录列表视频对应的的缩略图
	 * @param videos--传一个IVideo类型的ArrayList
	 * **/
	public static void clearVideos(ArrayList<IVideo> videos) {
		if (map == null || videos == null) {
			return;
		}
		// Entries stay in the map after their bitmaps are recycled, so a later getBitmap for the
		// same path reloads the file.
		for (IVideo video : videos) {
			SoftReference<Bitmap> obj = map.get(video.getThumbnailPath());
			if (obj == null)
				continue;
			Bitmap bitmap = obj.get();
			if (bitmap != null && !bitmap.isRecycled())
				bitmap.recycle();
		}
	}

	/**
	 * 删除map中所有的缓存
	 * **/
	public static void clear() {
		if (map == null)
			return;
		Set<String> set = map.keySet();
		Iterator<String> iter = set.iterator();
		String key;
		while (iter.hasNext()) {
			key = iter.next();
			SoftReference<Bitmap> obj = map.get(key);
			if (obj == null)
				continue;

			Bitmap bb = obj.get();
			if (bb != null) {
				bb.recycle();
			}
		}
		map.clear();
		map = null;
	}
}
