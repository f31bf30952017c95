/*
 * Toggles playback off the main thread. It reads the transport state, then pauses on PLAYING or
 * TRANSITIONING and plays in every other case. It reads the state again for
 * StatusPollThread.showState.
 */
package com.um.yobo.remote;

import com.um.yobo.dlna.control.AvTransportController;

/**
 * Pauses the TV when it plays, plays it otherwise.
 */
public class TogglePlayThread extends Thread {
	private final RemoteControlActivity owner;

	public TogglePlayThread(RemoteControlActivity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		AvTransportController controller = owner.controller;
		String state = controller.getTransportState();
		// A null state falls to play, like STOPPED or PAUSED_PLAYBACK.
		if ("PLAYING".equals(state) || "TRANSITIONING".equals(state)) {
			controller.pause();
		} else {
			controller.play();
		}
		state = controller.getTransportState();
		if (state != null) {
			StatusPollThread.showState(owner, state);
		}
	}
}
