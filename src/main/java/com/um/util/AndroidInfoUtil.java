/*
 * Static readers for device facts: screen size in pixels from the default display, and the
 * platform version and model from android.os.Build.
 */
package com.um.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class AndroidInfoUtil {
	
	//获取终端的分辨率
	public static String getDeviceResolution(Context context)
	{
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);
		// Width comes first, then height, in pixels, for example "720x1280".
		String resolution = dm.widthPixels+"x"+dm.heightPixels;
		return resolution;
	}
	//获取终端的平台sdk版本
	public static int getSdkVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}
	//获取终端的平台sdk版本号
	public static String getSdkRelease() {
		return android.os.Build.VERSION.RELEASE;
	}
	//获取终端的型号
	public static String getPhoneModel() {
		return android.os.Build.MODEL;
	}
}
