package com.tendcloud.tenddata;

import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the TalkingData analytics SDK, which no registry serves: it only logs what the
 * app reports and sends nothing anywhere.
 */
public class TCAgent {
	private static final String TAG = "TCAgent";

	public static void init(Context context, String appId, String channel) {
		Log.d(TAG, "init " + appId + " " + channel);
	}

	public static void onResume(Activity activity) {
		Log.d(TAG, "resume " + activity.getClass().getName());
	}

	public static void onPause(Activity activity) {
		Log.d(TAG, "pause " + activity.getClass().getName());
	}

	public static void onEvent(Context context, String event) {
		Log.d(TAG, "event " + event);
	}

	public static void onEvent(Context context, String event, String label, Map<String, String> values) {
		Log.d(TAG, "event " + event + " " + label + " " + values);
	}
}
