/*
 * Turns horizontal scroll steps into a seek target that builds up from the play position read at
 * the first step, is clamped to the duration, and is sent once through the listener by endGesture.
 */
package com.um.yobo.player;

import android.view.View;
import android.widget.TextView;

import com.um.player.phone.util.TimeUtil;

/**
 * The horizontal seek gesture: the finger's way over the seek bar's width is the same share of
 * the video. The target is shown in a tip while the finger moves, and sought when it lifts.
 */
public class SeekController {

	private static final String TIP_TAG = "yb_seek_tip";

	private final TextView tipView;
	private final DeviceListener listener;
	private int width;
	private long duration;
	// -1 while no seek is under way
	private long target = -1;

	public SeekController(VideoActivity activity, int width, long duration, DeviceListener listener) {
		this.width = width;
		this.duration = duration;
		this.listener = listener;
		tipView = BrightnessController.tip(activity, TIP_TAG);
	}

	/** distanceX: the scroll step as GestureDetector gives it, positive when the finger goes left. */
	public void seekBy(float distanceX) {
		PlayerCore core = PlayerCore.getInstance();
		// Nothing builds up until the player is prepared and both width and duration are positive,
		// which also keeps the division below finite.
		if (!core.isReady() || duration <= 0 || width <= 0) {
			return;
		}
		if (target < 0) {
			target = core.getPosition();
		}
		// The width maps to the whole duration; e.g. 1920 px and 600000 ms: a 96 px drag to the
		// right (distanceX -96) moves the target 30000 ms forward.
		target -= (long) (distanceX * duration / width);
		target = Math.max(0, Math.min(duration, target));
		tipView.setText(TimeUtil.s2hms(target / 1000) + " / " + TimeUtil.s2hms(duration / 1000));
		tipView.setVisibility(View.VISIBLE);
	}

	/** The finger lifted: seeks to the target, if the gesture made one. */
	public void endGesture() {
		tipView.setVisibility(View.GONE);
		if (target >= 0) {
			// A gesture with no horizontal step never set target, so it seeks nothing.
			listener.onSeek((int) target);
		}
		target = -1;
	}

	/** Widths of 0 (not yet laid out) are ignored. */
	public void setWidth(int width) {
		if (width > 0) {
			this.width = width;
		}
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
}
