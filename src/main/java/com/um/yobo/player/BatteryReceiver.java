/*
 * Turns battery broadcasts into the owner's top-bar display: the level is scaled to a percent,
 * written as text, and counted against the owner's batteryLevels thresholds to fill a segmented
 * bar.
 */
package com.um.yobo.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Shows the battery in the player's top bar: the percentage as text, and in the bar as many
 * segments as levels (batteryLevels) are reached, plus one.
 */
public class BatteryReceiver extends BroadcastReceiver {
	private final VideoActivity owner;

	public BatteryReceiver(VideoActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// A scale of 0 would divide by zero, so the text then reads 0%.
		int percent = scale > 0 ? level * 100 / scale : 0;
		if (owner.batteryText != null) {
			owner.batteryText.setText(percent + "%");
		}
		if (owner.batteryBar != null) {
			// Starts at 1 so one segment always shows; with levels {20, 50, 80} and 74% the bar
			// reaches 3 of max 4.
			int segments = 1;
			for (int threshold : owner.batteryLevels) {
				if (percent >= threshold) {
					segments++;
				}
			}
			owner.batteryBar.setMax(owner.batteryLevels.length + 1);
			owner.batteryBar.setProgress(segments);
		}
	}
}
