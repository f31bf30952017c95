/*
 * Sends stop to the TV through the activity's controller, off the main thread. It then reads the
 * transport state back and passes it to StatusPollThread.showState.
 */
package com.um.yobo.remote;

import com.um.yobo.dlna.control.AvTransportController;

/**
 * Stops the video on the TV.
 */
public class StopPlaybackThread extends Thread {
	private final RemoteControlActivity owner;

	public StopPlaybackThread(RemoteControlActivity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		AvTransportController controller = owner.controller;
		controller.stop();
		String state = controller.getTransportState();
		// A null state leaves the shown state as it was.
		if (state != null) {
			StatusPollThread.showState(owner, state);
		}
	}
}
