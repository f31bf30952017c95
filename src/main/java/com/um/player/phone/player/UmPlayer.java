/*
 * Wraps a UMCodecs decoder behind the IPlayer interface and turns its MediaPlayer-style callbacks
 * into IPlayListener calls, delivered on the thread that built the internal Handler. The code
 * relies on setDataSource before prepareAsync, and on initPlayerListeners before any decoder
 * callback fires. The playback controls forward to the decoder and keep isPlaying and pauseTime in
 * step with it. seekTo and startTo take seconds and multiply by 1000 for the decoder, while
 * pauseTime and getPlayingDuration hold the decoder's own position units. After release the
 * decoder reference is null, so the controls do nothing and the getters return zero or false.
 */
package com.um.player.phone.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;

import com.um.player.codecs.UMCodecs;
import com.um.player.phone.data.IVideo;

public class UmPlayer implements IPlayer{
	private UMCodecs mediaPlayer = null;	
	
	/**
	 * Set by start, startTo and resume, and cleared by pause, stop, release and the completion and
	 * error callbacks. isPlaying() also reports false once the decoder has been released.
	 */
	private boolean isPlaying = false;
	private boolean isHardwarePlayMode;
	
	/**
	 * Message codes for the event Handler. The three public codes below are never posted by this
	 * class's fixed listeners; they only arrive as the what value the decoder passes to its paused
	 * callback. Codes with no case, such as MEDIA_PLAYER_INFO, are dropped by the default branch.
	 */
	private static final int MEDIA_PLAYER_BUFFERING_UPDATE = 16385;
	private static final int MEDIA_PLAYER_COMPLETION = 16386;
	private static final int MEDIA_PLAYER_ERROR = 16387;
	private static final int MEDIA_PLAYER_INFO = 16388;
	private static final int MEDIA_PLAYER_PREPARED = 16389;
	private static final int MEDIA_PLAYER_PROGRESS_UPDATE = 16390;
	private static final int MEDIA_PLAYER_VIDEO_SIZE_CHANGED = 16391;
	private static final int MEDIA_PLAYER_SEEK_COMPLETED = 16392;
	public static final int MEDIA_PLAYER_HARDWAREACC_ERROR = 0x4009;
	public static final int MEDIA_PLAYER_PAUSED = 0x4020;
	public static final int MEDIA_PLAYER_BUFFINGFINISH = 0x4022;
	
	private IPlayListener listener;
	private Handler eventHandler;
	
	private IVideo video;
	
	/**
	 * Position captured at pause, in decoder units. Zero means not paused, and otherwise
	 * getPlayingDuration returns this frozen value instead of querying the decoder. A pause at
	 * exactly position 0 cannot be told apart from not paused.
	 */
	private int pauseTime;
	
	
	/**
	 * Obtains the decoder at once with the chosen hardware mode. initPlayerListeners reuses the
	 * same mode if it has to obtain the decoder again after release.
	 */
	public UmPlayer(boolean isHardwarePlayMode){
		this.isHardwarePlayMode = isHardwarePlayMode;
		if( mediaPlayer == null)
		mediaPlayer = UMCodecs.getInstance(true,isHardwarePlayMode);
	}
	
	public void setPlayerListener(IPlayListener listener){
		this.listener = listener;
	}
	
	public boolean setDataSource(IVideo video){
		this.video = video;
		return true;
	}

	/**
	 * Handler() with no Looper binds to the calling thread's Looper, so every listener call below
	 * runs on whichever thread calls initPlayerListeners, and that thread needs a Looper. Each
	 * case catches listener exceptions so they never escape into that Looper.
	 */
	protected void initializeEvents() {
		eventHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MEDIA_PLAYER_COMPLETION:
					try {
						if (listener != null)
							listener.onFinished();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case MEDIA_PLAYER_VIDEO_SIZE_CHANGED:
					try {
						if (listener != null)
							listener.onVideoSizeChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case MEDIA_PLAYER_ERROR:
					try {
						if (listener != null)
							listener.onError(msg.arg1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case MEDIA_PLAYER_PREPARED:
					try {
						if (listener != null)
							listener.onPrepared();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case MEDIA_PLAYER_SEEK_COMPLETED:
				    try {
				    	// Reports the new position in whole seconds: a decoder position of 83500
				    	// becomes 83.
				    	if (listener != null && mediaPlayer != null)
					        listener.onSeeked(mediaPlayer.getCurrentPosition()/1000);			        
				    }
				    catch (Exception e) {
				        e.printStackTrace();
				    }
				    break;
				// These three cases are reached only through the paused callback, which forwards
				// the decoder's own what value as the message code.
				case MEDIA_PLAYER_HARDWAREACC_ERROR:
					try {
						listener.onHardwareAccError();
					}
					catch (Exception e){
						e.printStackTrace();
					}
					break;
				case MEDIA_PLAYER_PAUSED:
					try {
						listener.onMediaRealPaused();
					}
					catch (Exception e){
						e.printStackTrace();
					}
				    break;
				case MEDIA_PLAYER_BUFFINGFINISH:
					try {
						listener.onMediaRealBuffingFinish();
					}
					catch (Exception e){
						e.printStackTrace();
					}
				    break;				    
				default:
					break;
				}
			}
		};
	}

	/**
	 * Builds the Handler first, because every listener registered below dereferences eventHandler
	 * when the decoder calls back. Run this before prepareAsync so that onPrepared is not missed.
	 * It also obtains the decoder again if release cleared it.
	 */
	public void initPlayerListeners() {
		initializeEvents();
		if( mediaPlayer == null)
			mediaPlayer = UMCodecs.getInstance(true,isHardwarePlayMode);
			
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				Message msg = eventHandler.obtainMessage();
				msg.what = MEDIA_PLAYER_PREPARED;
				eventHandler.sendMessage(msg);
			}
		});
		
		mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				Message msg = eventHandler.obtainMessage();
				// Width and height travel in arg1 and arg2, but the listener's onVideoSizeChanged
				// takes no arguments, so the listener has to read getVideoWidth and getVideoHeight
				// itself.
				msg.obj = mp;
				msg.what = MEDIA_PLAYER_VIDEO_SIZE_CHANGED;
				msg.arg1 = width;
				msg.arg2 = height;
				eventHandler.sendMessage(msg);
			}
		});

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// Cleared on the decoder's callback thread before the message is posted, so
				// isPlaying() already reads false when onFinished runs.
				isPlaying = false;
				Message msg = eventHandler.obtainMessage();
				msg.obj = mp;
				msg.what = MEDIA_PLAYER_COMPLETION;
				eventHandler.sendMessage(msg);

			}
		});
		
		mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				Message msg = eventHandler.obtainMessage();
				msg.what = MEDIA_PLAYER_SEEK_COMPLETED;
				eventHandler.sendMessage(msg);
				
			}
		});
		

		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				isPlaying = false;
				Message msg = eventHandler.obtainMessage();
				msg.obj = mp;
				msg.arg1 = what;
				msg.what = MEDIA_PLAYER_ERROR;
				eventHandler.sendMessage(msg);
				return true;
			}
		});
		
		mediaPlayer.setOnPausedListener(new OnMediaCallbackInterface() {
			
			public boolean OnMediaCallBack(MediaPlayer mp, int what, int extra)
			{
				Message msg = eventHandler.obtainMessage();
				msg.obj = mp;
				msg.arg1 = extra;
				// The decoder's what value becomes the message code directly and extra goes into
				// arg1. This routes the paused, buffering-finished and hardware-acceleration-error
				// notices to their cases; any other code hits default.
				msg.what = what;
				eventHandler.sendMessage(msg);
					
				return true;
			}
		});
	}

	public void setDisplay(SurfaceView surfaceView) {
		if (mediaPlayer != null)
			mediaPlayer.setDisplay(surfaceView);
	}

	public void start() {
		if(mediaPlayer != null){
			mediaPlayer.start();
			isPlaying = true;
			listener.onStarted();
			
		}
	}
	
	/**
	 * Seeks and starts in one step; startTo(90), for example, seeks to 90000. A failure in either
	 * call reports onError(0) and leaves isPlaying and pauseTime unchanged.
	 */
	public void startTo(int seekDuration) {
		if(mediaPlayer != null){
			try{
				mediaPlayer.seekTo(seekDuration*1000);
				mediaPlayer.start();
			}catch(Exception e){
				e.printStackTrace();
				listener.onError(0);
				return ;
			}
			pauseTime = 0;
			isPlaying = true;
			if(listener!= null)
				listener.onStarted();
		}
	}

	public void pause() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			// Reads the position after pausing so getPlayingDuration can return it without
			// querying the decoder.
			pauseTime = mediaPlayer.getCurrentPosition();
			isPlaying = false;
			listener.onPaused();
		}
	}

	public void resume() {
		if(mediaPlayer != null){
			// Clearing pauseTime makes getPlayingDuration read the live decoder position again.
			if(pauseTime>0){
				pauseTime = 0;
			}
			mediaPlayer.start();
			isPlaying = true;
			listener.onResumed();
		}
	}
	
	
	
	public void seekTo(int seekDuration) { 
		if(mediaPlayer != null){
			// While paused, the remembered position follows the seek target so getPlayingDuration
			// reports it: seekTo(60) during a pause at 42000 sets pauseTime to 60000. When not
			// paused, only the decoder moves.
			if(pauseTime>0){
				pauseTime = seekDuration*1000;
			}   
			mediaPlayer.seekTo(seekDuration*1000);		 
		}
	}
	
	

	public void stop() {
		if(mediaPlayer != null){
			mediaPlayer.stop();
			isPlaying = false;
			if(listener != null)
				listener.onStopped();
		}
	}

	public long getDuration() {
		return mediaPlayer == null ?0:mediaPlayer.getDuration();
	}
	
	/**
	 * Returns the frozen pause position if one is held, zero without a decoder, and the live
	 * decoder position otherwise.
	 */
	public long getPlayingDuration(){
		long ret = 0;
		if(pauseTime>0){
			
			ret = pauseTime;
			
		}
		else if(mediaPlayer == null){
			ret = 0;
		}else{
			
			long ncur = mediaPlayer.getCurrentPosition();
			ret = ncur;
		} 
		return ret;
	}

	public long getCurDuration(){
		return getPlayingDuration();
	}
	
	public boolean isPlaying() {
		return mediaPlayer == null ?false:isPlaying;
	}

	public int getVideoWidth() {
		return mediaPlayer == null ? 0:mediaPlayer.getVideoWidth();
	}

	public int getVideoHeight() {
		return mediaPlayer == null ? 0:mediaPlayer.getVideoHeight();
	}

	/**
	 * setDataSource must come first, since the stored video's path is read only here.
	 */
	public void prepareAsync() {
		if(mediaPlayer != null){
			mediaPlayer.setDataSource(video.getPath());
			mediaPlayer.prepareAsync();
		}
	}

	public void reset() {
		if(mediaPlayer != null)
			mediaPlayer.reset();
	}
	
	/**
	 * Always throws. CaptureCurImage is the way this player grabs a frame.
	 */
	public Bitmap snap(String filePath,int ms) throws UnsupportedOperationException{
		throw new UnsupportedOperationException("um player don't support snap action.");
	}

	/**
	 * Detaches the display before releasing the decoder, then drops the reference so every later
	 * call sees null. A second call only logs and returns.
	 */
	public void release() {
		String strLog = "\u951f\u65a4\u62f7\u951f\u65a4\u62f7release()";
		Log.d("debug seek",strLog);
		isPlaying = false;
		if(mediaPlayer == null){
			strLog = "\u951f\u527f\u7b79\u62f7release()\u951f\u65a4\u62f7mediaPlayer == null\u951f\u65a4\u62f7";
			Log.d("debug seek",strLog);
			return;
		}
		mediaPlayer.setDisplay(null);
		mediaPlayer.release();
		mediaPlayer = null;
		strLog = "\u951f\u527f\u7b79\u62f7release()";
		Log.d("debug seek",strLog);
	}

	public void Enable3d(boolean s3d) {
		if( mediaPlayer != null )
		{
			mediaPlayer.EnableS3D(s3d);
		}
	}

	public boolean S3DSupported() {
		if( mediaPlayer != null )
			return mediaPlayer.S3DSupported();
		return false;
	}

	public void SetS3dMode( boolean s3d) {
		if( mediaPlayer != null )
		{
			mediaPlayer.SetS3dMode(s3d);
		}
	}

	public Bitmap CaptureCurImage()
	{
		Bitmap bitmap = null;
		
		if( mediaPlayer != null )
		{
			// The decoder returns encoded image bytes. A missing decoder, a null or empty buffer,
			// or bytes that BitmapFactory cannot decode all give a null result.
			byte[] bitmapbuff = 	mediaPlayer.CaptureCurImage();
			if(bitmapbuff !=null && bitmapbuff.length > 0){
				bitmap = BitmapFactory.decodeByteArray(bitmapbuff, 0, bitmapbuff.length);
			}
		}
		
		return bitmap;
	}

}
