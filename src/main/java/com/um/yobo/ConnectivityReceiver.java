/*
 * Updates YoboApp's connected flag from NetworkUtil whenever a registered broadcast arrives.
 */
package com.um.yobo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.um.util.NetworkUtil;

/**
 * Keeps YoboApp's connected state: read once when built, then on every connectivity change.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

	private final YoboApp app;

	public ConnectivityReceiver(YoboApp app) {
		this.app = app;
		// Set here so the flag is right before the first broadcast arrives.
		app.setConnected(NetworkUtil.isNetworkConnected(app));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		app.setConnected(NetworkUtil.isNetworkConnected(context));
	}
}
