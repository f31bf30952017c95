package com.ys.youshow;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

/**
 * Stand-in for the launcher of the outside live-show app, which no registry serves: that app
 * is not installed here, so a launch tells the user so.
 */
public class LaunchUtil {
	private final Context context;
	private final String appId;

	private LaunchUtil(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	public static LaunchUtil GetInstance(Context context, String appId) {
		return new LaunchUtil(context, appId);
	}

	public void Launch(Intent intent, int flags, Object extra, boolean forResult) {
		Log.d("LaunchUtil", "launch " + appId + " " + intent);
		Toast.makeText(context, "live show app not installed", Toast.LENGTH_SHORT).show();
	}
}
