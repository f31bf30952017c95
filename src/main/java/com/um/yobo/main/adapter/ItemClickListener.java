/*
 * Receives the VideoInfo bound to the tapped row, which is read back from the row's tag.
 */
package com.um.yobo.main.adapter;

import com.um.yobo.player.data.VideoInfo;

/**
 * Taps on the rows of VideoFileAdapter.
 */
public interface ItemClickListener {
	void onItemClick(VideoInfo video);

	void onItemLongClick(VideoInfo video);
}
