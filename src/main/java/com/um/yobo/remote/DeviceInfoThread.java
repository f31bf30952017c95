package com.um.yobo.remote;

/**
 * Reads the length and the position of the video on the TV.
 */
public class DeviceInfoThread extends Thread {
	private final RemoteControlActivity owner;

	public DeviceInfoThread(RemoteControlActivity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		int duration = owner.controller.getDuration();
		if (duration > 0) {
			owner.maxPosition = duration;
		}
		int position = owner.getCurrentPosition();
		if (position >= 0) {
			owner.position = position;
		}
	}
}
