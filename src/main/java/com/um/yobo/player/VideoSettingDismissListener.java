package com.um.yobo.player;

/**
 * Playback paused for the video settings goes on when the dialog closes.
 */
public class VideoSettingDismissListener extends DeviceDialogDismissListener {

	public VideoSettingDismissListener(VideoActivity owner) {
		super(owner);
	}
}
