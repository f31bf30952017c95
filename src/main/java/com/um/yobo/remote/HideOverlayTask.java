package com.um.yobo.remote;

/**
 * Repeats the touch-pad step every HIDE_DELAY while the finger stays down.
 */
public class HideOverlayTask implements Runnable {
	private final RemoteControlActivity owner;

	public HideOverlayTask(RemoteControlActivity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.scheduleHide();
	}
}
