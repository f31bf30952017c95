/*
 * Asks the owner to redraw its clock on each broadcast; the intent is not read, so any action it
 * is registered for does the same.
 */
package com.um.yobo.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the clock in the player's top bar; TIME_TICK comes every minute.
 */
public class TimeTickReceiver extends BroadcastReceiver {
	private final VideoActivity owner;

	public TimeTickReceiver(VideoActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		owner.updateClock();
	}
}
