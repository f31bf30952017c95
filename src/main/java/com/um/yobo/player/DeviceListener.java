package com.um.yobo.player;

/**
 * Requests from the input side of the player: the seek gesture (SeekController) and the video
 * surface (VideoRenderer).
 */
public interface DeviceListener {
	/** Seek to the position in milliseconds. */
	void onSeek(int progress);

	/** The surface shows a new frame: a pending screenshot can be taken now. */
	void onScreenshotRequested();
}
