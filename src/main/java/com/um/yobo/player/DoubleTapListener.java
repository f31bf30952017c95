/*
 * Confirmed single taps toggle the owner's controls by its controlsVisible flag, and double taps
 * toggle pause by its paused flag.
 */
package com.um.yobo.player;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Taps on the video: one shows or hides the controls, two pause or resume.
 */
public class DoubleTapListener implements GestureDetector.OnDoubleTapListener {
	private final VideoActivity owner;

	public DoubleTapListener(VideoActivity owner) {
		this.owner = owner;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (owner.controlsVisible) {
			owner.hideControls();
		} else {
			owner.showControls();
		}
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// Before the player is prepared a double tap is not consumed, so no pause or resume
		// reaches an unopened decoder.
		if (!owner.mediaPlayer.isReady()) {
			return false;
		}
		if (owner.paused) {
			owner.resumePlayback();
		} else {
			owner.pausePlayback();
		}
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}
}
