/*
 * Clears the file and record that ItemClickHandler stored on a long press, so a later confirm or
 * menu click finds nothing to act on.
 */
package com.um.yobo.main;

import android.view.View;

/**
 * Delete declined in VideoFileActivity: forgets the chosen file.
 */
class IconCancelListener implements View.OnClickListener {

	private final VideoFileActivity activity;

	IconCancelListener(VideoFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.videoFile = null;
		activity.videoInfo = null;
	}
}
