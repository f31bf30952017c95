package com.um.yobo.remote;

import com.um.mplayer.R;
import com.um.yobo.dlna.control.AvTransportController;

/**
 * Asks the TV for its state and position every second while the remote is open and connected,
 * and shows them. A newer poll replaces this one. Three calls in a row without an answer count as
 * the device lost.
 */
public class StatusPollThread extends Thread {
	private static final int INTERVAL = 1000;
	private static final int MAX_FAILURES = 3;
	private static volatile StatusPollThread current;

	private final RemoteControlActivity owner;

	public StatusPollThread(RemoteControlActivity owner) {
		this.owner = owner;
		current = this;
	}

	@Override
	public void run() {
		int failures = 0;
		while (current == this && owner.handler != null && !owner.isFinishing()
				&& owner.device != null) {
			AvTransportController controller = owner.controller;
			String state = controller.getTransportState();
			if (state == null) {
				if (++failures >= MAX_FAILURES) {
					owner.runOnUiThread(new Runnable() {
						public void run() {
							if (owner.device != null) {
								owner.onDeviceLost();
							}
						}
					});
					return;
				}
			} else {
				failures = 0;
				if (owner.maxPosition <= 0) {
					owner.maxPosition = controller.getDuration();
				}
				int position = owner.getCurrentPosition();
				if (position >= 0) {
					owner.position = position;
				}
				showState(owner, state);
			}
			try {
				Thread.sleep(INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Shows a transport state on the main thread: the title, and the play button, which offers
	 * play (owner.playing) unless the TV plays. PAUSED_PLAYBACK offers play.
	 */
	static void showState(final RemoteControlActivity owner, final String state) {
		owner.runOnUiThread(new Runnable() {
			public void run() {
				owner.playing = RemoteControlActivity.isStoppedState(state)
						|| !RemoteControlActivity.isPlayingState(state);
				owner.findViewById(R.id.btn_play).setSelected(!owner.playing);
				owner.updateTitle(state, owner.controller.getLastVideoName());
			}
		});
	}
}
