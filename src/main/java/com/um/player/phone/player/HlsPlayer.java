/*
 * An IPlayer that does nothing: every method is empty or returns a fixed false, zero or null,
 * except setDataSource, which returns true. The listener is not stored, so no IPlayListener
 * callback ever fires from this class.
 */
package com.um.player.phone.player;

import android.graphics.Bitmap;
import android.view.SurfaceView;

import com.um.player.phone.data.IVideo;

public class HlsPlayer implements IPlayer{

	@Override
	public void setPlayerListener(IPlayListener listener) {
		
	}

	@Override
	public void initPlayerListeners() {
		
	}

	@Override
	public void start() {
		
	}

	@Override
	public void startTo(int seekDuration) {
		
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void resume() {
		
	}

	@Override
	public void seekTo(int seekDuration) {
		
	}

	@Override
	public void stop() {
		
	}

	@Override
	public long getDuration()
	{
		return 0;
	}

	@Override
	public long getPlayingDuration()
	{
		return 0;
	}

	@Override
	public long getCurDuration() 
	{
		return 0;
	}

	@Override
	public boolean isPlaying() 
	{
		
		return false;
	}

	@Override
	public void release() {
		
	}

	@Override
	public boolean setDataSource(IVideo video) 
	{
		// Reports success without keeping the video, so the prepareAsync and start calls that may
		// follow still do nothing.
		return true;
	}

	@Override
	public int  getVideoWidth() 
	{
		
		return 0;
	}

	@Override
	public int getVideoHeight() 
	{
		
		return 0;
	}

	@Override
	public void setDisplay(SurfaceView surfaceview) 
	{
		
	}

	@Override
	public void reset() {
		
	}

	@Override
	public void prepareAsync() {
		
	}

	@Override
	public Bitmap snap(String filePath, int ms)
			throws UnsupportedOperationException {
		// Both capture methods return null rather than throwing, despite the declared
		// UnsupportedOperationException.
		return null;
	}

	@Override
	public void Enable3d(boolean s3d) {
		
	}


	@Override
	public boolean S3DSupported() 
	{
		
		return false;
	}


	@Override
	public void SetS3dMode(boolean s3d) 
	{
		
	}

	@Override
	public Bitmap CaptureCurImage() 
	{
		return null;
	}

}
