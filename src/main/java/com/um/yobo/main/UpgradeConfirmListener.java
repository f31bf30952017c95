/*
 * Click handler that passes the confirm tap straight to the activity's startUpgradeDownload and
 * keeps no state besides the activity.
 */
package com.um.yobo.main;

import android.view.View;

/**
 * "Update now" in MainUIActivity's upgrade dialog starts the download of the new version.
 */
class UpgradeConfirmListener implements View.OnClickListener {

	private final MainUIActivity activity;

	UpgradeConfirmListener(MainUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startUpgradeDownload();
	}
}
