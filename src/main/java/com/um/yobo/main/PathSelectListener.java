/*
 * Cancelling goes to level size minus two, the level above the one pushed for the folder being
 * loaded: with three levels on the stack it returns to level 1.
 */
package com.um.yobo.main;

import android.content.DialogInterface;

/**
 * Cancelling the wait for a folder leaves that folder: back up one breadcrumb level.
 */
class PathSelectListener implements DialogInterface.OnCancelListener {

	private BrowseActivity activity;

	PathSelectListener(BrowseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (activity.pathStack.size() > 0) {
			activity.navigateToLevel(activity.pathStack.size() - 2);
		}
	}
}
