package com.um.yobo.remote;

/**
 * Sets the TV's volume; once done, the next gesture starts from it.
 */
public class SetVolumeThread extends Thread {
	private final RemoteControlActivity owner;
	private final int volume;

	public SetVolumeThread(RemoteControlActivity owner, int volume) {
		this.owner = owner;
		this.volume = volume;
	}

	@Override
	public void run() {
		if (owner.controller.setVolume(volume)) {
			owner.savedVolume = volume;
		}
	}
}
