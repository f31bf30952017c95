package com.um.yobo.remote;

/**
 * Seeks the TV to a position in seconds; the status poll shows the new position.
 */
public class SeekThread extends Thread {
	private final RemoteControlActivity owner;
	private final int position;

	public SeekThread(RemoteControlActivity owner, int position) {
		this.owner = owner;
		this.position = position;
	}

	@Override
	public void run() {
		owner.controller.seek(position);
	}
}
