/*
 * Row callbacks from the adapter. A tap launches the player on the video's path. A long press
 * stores the VideoInfo, and a File for its path, in the activity before showing the menu;
 * MenuItemListener and the delete listeners then act on them.
 */
package com.um.yobo.main;

import com.um.yobo.main.adapter.ItemClickListener;
import com.um.yobo.player.VideoActivity;
import com.um.yobo.player.data.VideoInfo;

import java.io.File;

/**
 * Rows of VideoFileActivity: a tap plays the video, a long press opens the file menu for it.
 */
class ItemClickHandler implements ItemClickListener {

	private final VideoFileActivity activity;

	ItemClickHandler(VideoFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(VideoInfo video) {
		VideoActivity.launch(activity, video.getPath());
	}

	@Override
	public void onItemLongClick(VideoInfo video) {
		activity.videoInfo = video;
		activity.videoFile = new File(video.getPath());
		activity.menuDialog.show();
	}
}
