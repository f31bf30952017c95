package com.um.yobo.remote;

import android.text.TextUtils;

/**
 * After a switch to another TV: reads its volume, sends it the remote's video and polls it.
 */
public class RefreshThread extends Thread {
	private final RemoteControlActivity owner;

	public RefreshThread(RemoteControlActivity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.maxVolume = owner.controller.getMaxVolume();
		int volume = owner.controller.getVolume();
		if (volume >= 0) {
			owner.savedVolume = volume;
		}
		if (!TextUtils.isEmpty(owner.pathText)) {
			owner.play(owner.pathText, owner.nameText);
		}
		owner.runOnUiThread(new Runnable() {
			public void run() {
				owner.startPolling();
			}
		});
	}
}
