/*
 * Releases the owner's wake lock and finishes the activity, doing nothing when it is already
 * finishing, so a second post has no effect.
 */
package com.um.yobo.player;

/**
 * The video could not be played with any decoder and no next one follows: the player closes.
 * reloading is still set, so the position is stored as 0.
 */
public class ReloadTask implements Runnable {
	private final VideoActivity owner;

	public ReloadTask(VideoActivity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (!owner.isFinishing()) {
			owner.releaseWakeLock();
			owner.finish();
		}
	}
}
