package com.um.yobo.remote;

import android.content.DialogInterface;

/**
 * When the TV list closes, polling goes on (or starts again) for the device now current.
 */
public class DeviceDialogDismissListener implements DialogInterface.OnDismissListener {
	private final RemoteControlActivity owner;

	public DeviceDialogDismissListener(RemoteControlActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (owner.device != null) {
			owner.startPolling();
		}
	}
}
