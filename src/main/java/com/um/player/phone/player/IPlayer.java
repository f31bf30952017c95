package com.um.player.phone.player;

import android.graphics.Bitmap;
import android.view.SurfaceView;

import com.um.player.phone.data.IVideo;

/**
 * One playback engine behind PlayerController. Times given to startTo/seekTo are in seconds;
 * durations returned are in milliseconds.
 */
public interface IPlayer {
	void setPlayerListener(IPlayListener listener);
	void initPlayerListeners();
	void start();
	void startTo(int seekDuration);
	void pause();
	void resume();
	void seekTo(int seekDuration);
	void stop();
	long getDuration();
	long getPlayingDuration();
	long getCurDuration();
	boolean isPlaying();
	void release();
	boolean setDataSource(IVideo video);
	int getVideoWidth();
	int getVideoHeight();
	void setDisplay(SurfaceView surfaceView);
	void reset();
	void prepareAsync();
	Bitmap snap(String filePath, int ms) throws UnsupportedOperationException;
	void Enable3d(boolean s3d);
	boolean S3DSupported();
	void SetS3dMode(boolean s3d);
	Bitmap CaptureCurImage();
}
