package com.um.yobo.player.subtitle;

/**
 * Where SubtitleController reads the play position from.
 */
public interface PlayerCallback {
	/** Milliseconds. */
	long getPlayPosition();

	boolean isPlayerReady();
}
