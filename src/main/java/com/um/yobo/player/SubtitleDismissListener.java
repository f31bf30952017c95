/*
 * Adds nothing to its parent: the same pausedForDialog flag drives resuming after the subtitle
 * dialog.
 */
package com.um.yobo.player;

/**
 * Playback paused for the subtitle settings goes on when the dialog closes.
 */
public class SubtitleDismissListener extends DeviceDialogDismissListener {

	public SubtitleDismissListener(VideoActivity owner) {
		super(owner);
	}
}
