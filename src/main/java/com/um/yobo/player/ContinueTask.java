/*
 * Calls the owner's playVideo again with its current video, skipped once the activity is finishing
 * or has no video.
 */
package com.um.yobo.player;

/**
 * Opens the current video again, with the decoder now chosen, at the position kept by the
 * activity.
 */
public class ContinueTask implements Runnable {
	private final VideoActivity owner;

	public ContinueTask(VideoActivity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (!owner.isFinishing() && owner.videoInfo != null) {
			owner.playVideo(owner.videoInfo);
		}
	}
}
