package com.um.network.params;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Working replacement for the vendor's common request parameter library, which no registry
 * serves: builds the query string from this device and this app.
 */
public class UMCommonNetworkParams {
	private static final String RHV = "android";
	private static String params;

	public static void initEx(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		String ver = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			ver = info.versionName;
		} catch (Exception e) {
		}
		params = "aid=" + context.getPackageName() + "&md=" + Build.MODEL + "&mf=" + Build.MANUFACTURER
				+ "&rhv=" + RHV + "&pf=android_" + Build.VERSION.SDK_INT + "&ver=" + ver
				+ "&w=" + dm.widthPixels + "&h=" + dm.heightPixels;
	}

	public static String getCommonUrlParams(Context context) {
		if (params == null)
			initEx(context);
		return params;
	}

	public static String getRhv() {
		return RHV;
	}
}
