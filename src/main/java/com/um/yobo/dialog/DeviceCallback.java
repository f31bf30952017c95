/*
 * One-method callback through which the device list hands back the picked renderer.
 */
package com.um.yobo.dialog;

import org.cybergarage.upnp.Device;

/**
 * Told by DeviceListDialog which renderer the user picked.
 */
public interface DeviceCallback {

	void onDeviceSelected(Device device);
}
