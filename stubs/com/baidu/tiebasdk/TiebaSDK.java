package com.baidu.tiebasdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Stand-in for the Baidu Tieba social SDK, which no registry serves: opening a bar only tells the
 * user which bar it would open; nothing is fetched.
 */
public class TiebaSDK {
	private static String from;

	public static void init(Application application) {
		Log.d("TiebaSDK", "init " + application.getPackageName());
	}

	public static void setFrom(String name) {
		from = name;
	}

	public static void openBar(Context context, String barName) {
		Log.d("TiebaSDK", "openBar " + barName + " from " + from);
		Toast.makeText(context, "贴吧: " + barName, Toast.LENGTH_SHORT).show();
	}
}
