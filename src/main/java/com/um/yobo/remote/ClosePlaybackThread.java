package com.um.yobo.remote;

/**
 * Stops the video on the TV, then closes the remote.
 */
public class ClosePlaybackThread extends Thread {
	private final RemoteControlActivity owner;

	public ClosePlaybackThread(RemoteControlActivity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.controller.stop();
		owner.runOnUiThread(new Runnable() {
			public void run() {
				owner.finish();
			}
		});
	}
}
