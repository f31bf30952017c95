/*
 * Static queries about locale, package, model, memory and overlay permission, plus size formatting
 * and URL checks. The online features follow isChinaVersion, so changing that locale test also
 * changes isOnlineSupported.
 */
package com.um.yobo.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Patterns;

import com.um.yobo.YoboApp;

import java.util.Locale;

/**
 * Facts about the device and the build, and small format checks.
 */
public class DeviceUtil {

	/**
	 * The China version: the device is set to mainland China (locale country CN). It has the help,
	 * the declaration and the forum feedback.
	 */
	public static boolean isChinaVersion() {
		// equalsIgnoreCase also accepts a lower-case "cn", while an empty or other country gives
		// false.
		return "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
	}

	/** The online tab, search, favorites and downloads: the sites offered are mainland ones. */
	public static boolean isOnlineSupported() {
		return isChinaVersion();
	}

	/** e.g. "1.0 (1) Pixel 35", for the log. */
	public static String getVersionInfo(Context context) {
		String version = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = info.versionName + " (" + info.versionCode + ")";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version + " " + Build.MODEL + " " + Build.VERSION.SDK_INT;
	}

	/** Bytes with two decimals in the largest unit that gives at least 1, e.g. "1.50GB". */
	public static String formatSize(long size, String gb, String mb, String kb) {
		// The 1024L keeps the products in long arithmetic, so large sizes compare without int
		// overflow.
		if (size >= 1024L * 1024 * 1024) {
			// Locale.US keeps a dot as the decimal mark on every device. For example, 1610612736
			// bytes is 1.5 GiB and gives "1.50" plus the gb text.
			return String.format(Locale.US, "%.2f%s", size / (1024.0 * 1024 * 1024), gb);
		} else if (size >= 1024L * 1024) {
			return String.format(Locale.US, "%.2f%s", size / (1024.0 * 1024), mb);
		}
		// Anything under 1 MiB, including 0, lands here. For example, 512 gives "0.50" plus the kb
		// text.
		return String.format(Locale.US, "%.2f%s", size / 1024.0, kb);
	}

	public static boolean isValidUrl(String url) {
		// matches requires the whole string to be a web URL, not merely contain one.
		return url != null && Patterns.WEB_URL.matcher(url).matches();
	}

	/** Whether the app may draw over other apps (always, before Android 6). */
	public static boolean canShowFloatWindow() {
		// Settings.canDrawOverlays exists from API 23, and the short-circuit keeps older devices
		// from calling it.
		return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(YoboApp.getInstance());
	}

	/** Low-RAM devices, as the system classes them; they get no hardware decoding. */
	public static boolean isLowEndDevice() {
		ActivityManager am = (ActivityManager) YoboApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		return am != null && am.isLowRamDevice();
	}
}
