/*
 * Handles the menu that FileTypeFilterImpl opens on a long press, acting on selectedFile. Play
 * launches the player; delete fills confirmDialog with the file name and shows it. Any other item
 * falls through the switch.
 */
package com.um.yobo.main;

import android.content.DialogInterface;

import com.um.mplayer.R;
import com.um.yobo.dialog.MenuDialog;
import com.um.yobo.player.VideoActivity;

/**
 * BrowseActivity's file menu: play the long-pressed file, or ask before deleting it.
 */
class SortClickListener implements DialogInterface.OnClickListener {

	private BrowseActivity activity;

	SortClickListener(BrowseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.selectedFile == null) {
			// No file is stored, so every item is ignored.
			return;
		}
		switch (which) {
		case MenuDialog.ITEM_PLAY:
			VideoActivity.launch(activity, activity.selectedFile.getPath());
			break;
		case MenuDialog.ITEM_DELETE:
			activity.confirmDialog.setMessage(activity
					.getString(R.string.nisuredelfile_string)
					+ activity.selectedFile.getName());
			activity.confirmDialog.show();
			break;
		}
	}
}
