package com.um.yobo.player;

import android.content.DialogInterface;

/**
 * Playback paused for the subtitle settings goes on when the dialog closes.
 */
public class SubtitleDismissListener implements DialogInterface.OnDismissListener {
	private final VideoActivity owner;

	public SubtitleDismissListener(VideoActivity owner) {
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
