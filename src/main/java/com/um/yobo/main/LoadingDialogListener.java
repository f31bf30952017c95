/*
 * Backing out of the loading dialog runs the activity's back handling, so the user leaves the
 * screen instead of waiting behind a dialog that is gone.
 */
package com.um.yobo.main;

import android.content.DialogInterface;

/**
 * Cancelling the first load of VideoFileActivity (back on its loading dialog) leaves the folder.
 */
class LoadingDialogListener implements DialogInterface.OnCancelListener {

	private final VideoFileActivity activity;

	LoadingDialogListener(VideoFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.onBackPressed();
	}
}
