/*
 * Click handler for the upgrade dialog's cancel button; it finishes the activity when the upgrade
 * kind passed in is 4, and does nothing for any other value.
 */
package com.um.yobo.main;

import android.view.View;

/**
 * "Later" in MainUIActivity's upgrade dialog: a forced upgrade (nVnt 4) cannot be put off, so
 * the app closes; any other only closes the dialog.
 */
class UpgradeCancelListener implements View.OnClickListener {

	private final MainUIActivity activity;
	private final int nVnt;

	UpgradeCancelListener(MainUIActivity activity, int nVnt) {
		this.activity = activity;
		this.nVnt = nVnt;
	}

	@Override
	public void onClick(View v) {
		if (nVnt == 4) {
			activity.finish();
		}
	}
}
