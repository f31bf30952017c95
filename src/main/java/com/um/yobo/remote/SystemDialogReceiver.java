/*
 * Shows the floating remote through FloatService when a system-dialog broadcast carries the reason
 * "homekey" while the activity has a device set. Any other reason, or no device, is ignored.
 */
package com.um.yobo.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The home key leaves the remote for the floating one while a TV is connected.
 */
public class SystemDialogReceiver extends BroadcastReceiver {
	private final RemoteControlActivity owner;

	public SystemDialogReceiver(RemoteControlActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("homekey".equals(intent.getStringExtra("reason")) && owner.device != null) {
			// The application context is used because the activity itself is going to the
			// background.
			FloatService.show(owner.getApplicationContext());
		}
	}
}
