/*
 * Static helpers for time formatting, storage paths, dip-to-pixel conversion, file download and
 * request parameters. formatTime reuses one Date and one SimpleDateFormat held through soft
 * references, so the system can reclaim them and the next call builds them again. getCommonParams
 * builds the shared URL parameter string, then rewrites its md value through replaceBetween.
 */
package com.um.ushow.main.util;

import android.content.Context;
import android.os.Environment;

import com.um.network.params.UMCommonNetworkParams;
import com.um.ushow.main.UShow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class UShowUtils{

	private static SoftReference<Date> dateRef;
	private static SoftReference<SimpleDateFormat> formatRef;

	/** 替换两个字符串之间的字符串 */
	public static String replaceBetween(String str, String startKey, String endKey, String resource) {
		// Any exception, such as a key that is not found (indexOf gives -1, so substring throws),
		// returns str unchanged.
		try {
			int startKeyLen = startKey.length();
			int start = str.indexOf(startKey);
			// For "a=1&md=xyz&b=2", start is 4 and the first & after it is 6 further on, so end is
			// 10 and dest is "xyz". When no & follows md=, substring throws and str comes back
			// unchanged.
			int end = (str.substring(start) + startKeyLen).indexOf(endKey) + start;
			String dest = str.substring(start + startKey.length() , end);
			// replace swaps every occurrence of dest in str, not only the one between the keys.
			return str.replace(dest, resource);
		} catch (Exception e) {
		}

		return str;
	}

	public static String formatTime(long time, String pattern) {
		Date date = null;
		// 避免(new Date())次数过多，使用软引用
		if(null != dateRef) {
			date = dateRef.get();
		}
		if(null == date) {
			date = new Date();
			dateRef = null;
			dateRef = new SoftReference<Date>(date);
		}
		// The shared Date is set to the given epoch milliseconds before formatting.
		date.setTime(time);
		
		SimpleDateFormat format = null;
		// 使用软引用，可避免(new SimpleDateFormat())次数过多
		if(null != formatRef) {
			format = formatRef.get();
		}
		if(null == format) {
			format = new SimpleDateFormat();
			formatRef = null;
			formatRef = new SoftReference<SimpleDateFormat>(format);
		}
		// The pattern is applied on every call, because the cached format keeps whatever pattern
		// the previous caller set.
		format.applyPattern(pattern);
		return format.format(date);
	}
	public static String getExternalStoragePath() {
		String storagePath = null;
		// Returns null unless external storage is mounted.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			storagePath = Environment.getExternalStorageDirectory().getPath();
		}
		return storagePath;
	}
	/**
	 * Screen density, read once from the first context passed in; -1 marks it as unread.
	 */
	private static float density = -1f;
	public static int dipToPx(Context context, float dipValue) {
		if(density <= 0) {
			density = context.getResources().getDisplayMetrics().density;
		}
		// Adds 0.5 before truncating so the result rounds: 3 dip at density 1.5 gives 4.5 + 0.5 =
		// 5 px.
		return (int) (dipValue * density + 0.5f);
	}
	
	public static int downloadFile(String urlStr, String pathname) {
		try {
			// Parent folders are created first. A path with no separator makes substring throw,
			// and that is ignored, as is a failed mkdirs.
			String dirPathName = pathname.substring(0, pathname.lastIndexOf(File.separator));
			File dirPath = new File(dirPathName);
			dirPath.mkdirs();
		} catch (Exception e) {
		}
		
		// The result is 1 after the whole body is written, 404 when the server answers not found,
		// and 0 on any other failure.
		int result = 0;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setRequestMethod("GET");
			conn.connect();
			
			if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				return HttpURLConnection.HTTP_NOT_FOUND;//404
			}
			InputStream inStream = conn.getInputStream();
			if (inStream != null) {
				FileOutputStream outStream = new FileOutputStream(pathname);
				byte[] buffer = new byte[1024];
				int read;
				while ((read = inStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, read);
				}
				inStream.close();
				// sync forces the written bytes to the device before close, so a result of 1 means
				// the file is on disk.
				outStream.getFD().sync();
				outStream.close();
				result = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failed download deletes whatever partial file exists at pathname.
			File f = new File(pathname);
			f.delete();
			c.a("Util", "url=" + urlStr+ "path = " + pathname);
		}
		return result;
	}
	
	public static String getCommonParams(Context context) {
		// initEx runs on every call, before the parameters are read.
		UMCommonNetworkParams.initEx(context);
		String commonParam = UMCommonNetworkParams.getCommonUrlParams(context);
		// The text between md= and the next & is replaced with UShow.k.
		return commonParam = replaceBetween(commonParam, "md=", "&", UShow.k);
	}
}
