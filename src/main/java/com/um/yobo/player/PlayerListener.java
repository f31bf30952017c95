/*
 * Events PlayerCore sends its owner about preparation, video size, play state, stream buffering
 * and failures.
 */
package com.um.yobo.player;

/**
 * What PlayerCore tells its owner about the decoder. Positions are in milliseconds.
 */
public interface PlayerListener {
	void onPrepared();

	void onVideoSizeChanged();

	/** Called about twice a second while playing. */
	void onProgressUpdate(int progress);

	void onPlayerPaused();

	void onPlayerResumed();

	void onPlayerFinished();

	/** The player was released while a video was open. */
	void onStop2();

	/** A stream stalled at the given position. */
	void onBufferStart(int position);

	/** Percent of a stream buffered while it loads or stalls. */
	void onBufferProgress(int progress);

	/** A stream is ready (again) to play. */
	void onBufferEnd();

	/**
	 * extra is the decoder's extra error code, or 0 when the system player could not be set up.
	 */
	void onPlayError(int extra);

	/** The hardware decoder failed. */
	void onHardwareError();
}
