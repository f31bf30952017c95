/*
 * Gets DeviceManager's main-thread callbacks; onSearchFinished comes once, after the last merged
 * pass of a search.
 */
package com.um.yobo.dlna.device;

import org.cybergarage.upnp.Device;

/**
 * Told by DeviceManager, on the main thread, when a renderer comes or goes and when a search ends.
 */
public interface PlaybackListener {

	/** device is the renderer found or lost; getDevices() has the whole list. */
	void onDevicesChanged(Device device);

	/**
	 * Posted after the last pass, so change events posted during the search reach listeners before
	 * it.
	 */
	void onSearchFinished();
}
