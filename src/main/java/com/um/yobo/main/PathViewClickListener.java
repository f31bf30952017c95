/*
 * Passes the view's tag to navigateToLevel; the tag must be the Integer set when the breadcrumb
 * was added, or the cast throws.
 */
package com.um.yobo.main;

import android.view.View;

/**
 * A tap on a breadcrumb goes back to that level. The view's tag is the level.
 */
class PathViewClickListener implements View.OnClickListener {

	private BrowseActivity activity;

	PathViewClickListener(BrowseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.navigateToLevel((Integer) v.getTag());
	}
}
