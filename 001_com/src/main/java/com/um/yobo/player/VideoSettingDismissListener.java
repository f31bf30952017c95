package com.um.yobo.player;

import android.content.DialogInterface;

/**
 * Playback paused for the video settings goes on when the dialog closes.
 */
public class VideoSettingDismissListener implements DialogInterface.OnDismissListener {
	private final VideoActivity owner;

	public VideoSettingDismissListener(VideoActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (owner.pausedForDialog) {
			owner.pausedForDialog = false;
			owner.resumePlayback();
		}
	}
}
