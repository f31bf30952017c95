/*
 * Drives a once-a-second main-looper task that copies PlayerCore's buffer percent into the seek
 * bar's secondary progress while enabled and visible; hiding, disabling or release() removes it.
 */
package com.um.yobo.player;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

/**
 * Looks after the play seek bar: shows or hides it and, when enabled (for streams), keeps its
 * second progress at the share of the stream held by the player.
 */
public class SeekBarHelper {

	private static final int INTERVAL = 1000;

	private final SeekBar seekBar;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean enabled;

	private final Runnable bufferTask = new Runnable() {
		@Override
		public void run() {
			int percent = PlayerCore.getInstance().getBufferPercent();
			// Scaled to the bar's max; e.g. max 600000 and 40% gives 240000. A file always reports
			// 0.
			seekBar.setSecondaryProgress(seekBar.getMax() * percent / 100);
			// a bar taken off the screen (new orientation, player closed) is left
			if (seekBar.getWindowToken() != null) {
				handler.postDelayed(this, INTERVAL);
			}
		}
	};

	public SeekBarHelper(SeekBar seekBar) {
		this.seekBar = seekBar;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// Removed first so repeated calls never start two loops.
		handler.removeCallbacks(bufferTask);
		if (enabled) {
			handler.post(bufferTask);
		} else {
			seekBar.setSecondaryProgress(0);
		}
	}

	public void setVisible(boolean visible) {
		// INVISIBLE rather than GONE keeps the bar's space in the layout.
		seekBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		if (enabled && !visible) {
			handler.removeCallbacks(bufferTask);
		} else if (enabled) {
			handler.removeCallbacks(bufferTask);
			handler.post(bufferTask);
		}
	}

	public void release() {
		enabled = false;
		handler.removeCallbacks(bufferTask);
	}
}
