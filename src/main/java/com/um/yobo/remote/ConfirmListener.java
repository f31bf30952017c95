package com.um.yobo.remote;

import android.view.View;

/**
 * The float-window guide read: the remote goes on as the floating one.
 */
public class ConfirmListener implements View.OnClickListener {
	private final RemoteControlActivity owner;

	public ConfirmListener(RemoteControlActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		FloatService.show(owner.getApplicationContext());
		owner.finish();
	}
}
