/*
 * When WebViewActivity's device dialog closes, logs the renderer saved in YoboApp and the
 * activity's title; with no device it logs "null", and nothing is changed.
 */
package com.um.yobo.main;

import android.content.DialogInterface;

import org.cybergarage.upnp.Device;

import com.um.yobo.YoboApp;
import com.um.yobo.util.LogUtil;

/**
 * The device list of WebViewActivity closed; a picked device has already been saved and cast to
 * by onDeviceSelected, so only the outcome is logged.
 */
class DeviceDismissListener implements DialogInterface.OnDismissListener {

	private WebViewActivity activity;

	DeviceDismissListener(WebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Read from the app, not from DeviceManager's current device.
		Device device = YoboApp.getInstance().getDevice();
		LogUtil.debug("WebViewActivity", "device list closed, device = "
				+ (device == null ? null : device.getFriendlyName()) + " title = " + activity.title);
	}
}
