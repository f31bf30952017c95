/*
 * Hides the owner's controls 5000 ms after start() on the main looper, but re-arms itself instead
 * while the menu popup is showing, so the bars outlive the menu.
 */
package com.um.yobo.player;

import android.os.Handler;
import android.os.Looper;

/**
 * Hides the player's controls a while after the last touch. start() begins the wait again.
 */
public class AutoHideTimer implements Runnable {

	private static final int DELAY = 5000;

	private final VideoActivity owner;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AutoHideTimer(VideoActivity owner) {
		this.owner = owner;
	}

	public void start() {
		// Dropping the pending run first keeps at most one queued, so each call restarts the full
		// wait.
		handler.removeCallbacks(this);
		handler.postDelayed(this, DELAY);
	}

	public void cancel() {
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		if (owner.isFinishing()) {
			return;
		}
		// the menu stays with the bars that opened it
		if (owner.menuPopup != null && owner.menuPopup.isShowing()) {
			start();
			return;
		}
		if (owner.controlsVisible) {
			owner.hideControls();
		}
	}
}
