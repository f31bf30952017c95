/*
 * Always ends the flash through the share controller, then unhides the share screen only if
 * shareVisible is still set and the activity is not finishing.
 */
package com.um.yobo.player;

/**
 * Shows the share screen with the screenshot once the shutter flash is over.
 */
public class ScreenshotDoneTask implements Runnable {
	private final VideoActivity owner;

	public ScreenshotDoneTask(VideoActivity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.shareController.finish();
		// closed in the meantime (back or cancel)
		if (owner.shareVisible && !owner.isFinishing()) {
			owner.setShareHidden(false);
		}
	}
}
