/*
 * Acts on the file chosen by ItemClickHandler. The store entry is removed only if the file was
 * actually deleted, and the selection is cleared either way. The reload through startLoading ends
 * in LoadListenerImpl, which dismisses the progress dialog.
 */
package com.um.yobo.main;

import android.view.View;

import com.um.yobo.player.data.VideoInfoStore;

/**
 * Delete confirmed in VideoFileActivity: deletes the chosen file, drops it from VideoInfoStore
 * and reloads the folder behind the progress dialog (the reload also drops it from the library).
 */
class IconConfirmListener implements View.OnClickListener {

	private final VideoFileActivity activity;

	IconConfirmListener(VideoFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.videoFile == null) {
			// Nothing chosen, for example after IconCancelListener cleared it, so there is no
			// dialog and no reload.
			return;
		}
		if (activity.videoFile.delete() && activity.videoInfo != null) {
			VideoInfoStore.getInstance().remove(activity.videoInfo);
		}
		activity.videoFile = null;
		activity.videoInfo = null;
		activity.progressDialog.show();
		activity.startLoading(activity.dataPath);
	}
}
