package com.um.yobo.remote;

import android.text.TextUtils;

import com.um.yobo.dlna.control.AvTransportController;

/**
 * Plays on. A TV that has no video any more (stopped, or switched off and on) is sent the
 * remote's video again.
 */
public class ResumeThread extends Thread {
	private final RemoteControlActivity owner;

	public ResumeThread(RemoteControlActivity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		AvTransportController controller = owner.controller;
		if (!controller.play() && !TextUtils.isEmpty(owner.pathText)) {
			if (controller.setUri(owner.pathText, owner.nameText)) {
				controller.play();
			}
		}
		String state = controller.getTransportState();
		if (state != null) {
			StatusPollThread.showState(owner, state);
		}
	}
}
