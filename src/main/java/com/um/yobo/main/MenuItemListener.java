/*
 * Acts on the video stored by ItemClickHandler, comparing which against MenuDialog's item
 * constants. Delete only shows the confirm dialog with the file name; the file is deleted only on
 * confirm.
 */
package com.um.yobo.main;

import android.content.DialogInterface;

import com.um.mplayer.R;
import com.um.yobo.dialog.MenuDialog;
import com.um.yobo.player.VideoActivity;

/**
 * The file menu of VideoFileActivity: "play" plays the chosen video, "delete" asks first.
 */
class MenuItemListener implements DialogInterface.OnClickListener {

	private final VideoFileActivity activity;

	MenuItemListener(VideoFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Nothing is stored (cancel cleared it), so the click is ignored.
		if (activity.videoInfo == null) {
			return;
		}
		if (which == MenuDialog.ITEM_PLAY) {
			VideoActivity.launch(activity, activity.videoInfo.getPath());
		} else if (which == MenuDialog.ITEM_DELETE) {
			activity.iconDialog.setMessage(activity.getString(R.string.nisuredelfile_string)
					+ activity.videoFile.getName());
			activity.iconDialog.show();
		}
	}
}
