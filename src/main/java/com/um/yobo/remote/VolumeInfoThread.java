/*
 * Reads the TV's maximum and current volume into the activity off the main thread. maxVolume is
 * always overwritten, while a negative current volume leaves savedVolume unchanged.
 */
package com.um.yobo.remote;

/**
 * Reads the TV's volume and its maximum.
 */
public class VolumeInfoThread extends Thread {
	private final RemoteControlActivity owner;

	public VolumeInfoThread(RemoteControlActivity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.maxVolume = owner.controller.getMaxVolume();
		int volume = owner.controller.getVolume();
		if (volume >= 0) {
			owner.savedVolume = volume;
		}
	}
}
