/*
 * Updates the play-time text on every progress change, from the user or the player, and brackets a
 * drag with the owner's seeking flag, seeking once on release.
 */
package com.um.yobo.player;

import android.widget.SeekBar;

import com.um.player.phone.util.TimeUtil;

/**
 * The play seek bar: its position shows as the play time, and a drag seeks where it is let go.
 * While dragging, the player's updates leave the bar alone (seeking).
 */
public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	private final VideoActivity owner;

	public SeekBarListener(VideoActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (owner.playTimeText != null) {
			// Progress is in milliseconds; e.g. 125400 becomes 125 seconds before formatting.
			owner.playTimeText.setText(TimeUtil.s2hms(progress / 1000));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		owner.seeking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		owner.onSeek(seekBar.getProgress());
		owner.seeking = false;
	}
}
