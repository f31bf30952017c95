package com.um.yobo.remote;

import com.um.mplayer.R;
import com.um.yobo.dlna.control.AvTransportController;
import com.um.yobo.util.ToastUtils;

/**
 * Sends a video to the TV and starts it: Stop (a TV busy with another video may refuse a new one),
 * SetAVTransportURI, Play. A TV that refuses it gets the not-supported toast.
 */
public class PlayThread extends Thread {
	private final RemoteControlActivity owner;
	private final String path;
	private final String title;

	public PlayThread(RemoteControlActivity owner, String path, String title) {
		this.owner = owner;
		this.path = path;
		this.title = title;
	}

	@Override
	public void run() {
		AvTransportController controller = owner.controller;
		controller.stop();
		if (!controller.setUri(path, title) || !controller.play()) {
			ToastUtils.show(R.string.yb_dlna_not_support_format);
			return;
		}
		owner.position = 0;
		owner.maxPosition = controller.getDuration();
		String state = controller.getTransportState();
		if (state != null) {
			StatusPollThread.showState(owner, state);
		}
	}
}
