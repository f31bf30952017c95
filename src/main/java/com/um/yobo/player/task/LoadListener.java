package com.um.yobo.player.task;

import com.um.yobo.player.data.VideoInfo;

import java.util.ArrayList;

/**
 * Told on the UI thread when LoadTask has listed a folder; not told when the task is cancelled.
 */
public interface LoadListener {
	void onLoadFinished(ArrayList<VideoInfo> videos);
}
