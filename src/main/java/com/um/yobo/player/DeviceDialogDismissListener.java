/*
 * Resumes on dismissal only when the owner's pausedForDialog flag is set, clearing it first so a
 * later dismissal does not resume again.
 */
package com.um.yobo.player;

import android.content.DialogInterface;

/**
 * Playback paused for a dialog (here the TV list) goes on when the dialog closes.
 */
public class DeviceDialogDismissListener implements DialogInterface.OnDismissListener {
	private final VideoActivity owner;

	public DeviceDialogDismissListener(VideoActivity owner) {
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
