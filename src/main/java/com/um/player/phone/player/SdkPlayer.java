package com.um.player.phone.player;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.view.SurfaceView;

import com.um.player.phone.data.IVideo;

/**
 * The system player: plays through android.media.MediaPlayer. Times given to startTo/seekTo are
 * in seconds, positions returned in milliseconds, as UmPlayer does.
 */
public class SdkPlayer implements IPlayer {
	private MediaPlayer mediaPlayer = new MediaPlayer();
	private IPlayListener listener;
	private IVideo video;
	private boolean isPlaying = false;

	public void setPlayerListener(IPlayListener listener) {
		this.listener = listener;
	}

	public void initPlayerListeners() {
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				if (listener != null)
					listener.onPrepared();
			}
		});
		mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				if (listener != null)
					listener.onVideoSizeChanged();
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				isPlaying = false;
				if (listener != null)
					listener.onFinished();
			}
		});
		mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			public void onSeekComplete(MediaPlayer mp) {
				if (listener != null)
					listener.onSeeked(mp.getCurrentPosition() / 1000);
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				isPlaying = false;
				if (listener != null)
					listener.onError(what);
				return true;
			}
		});
	}

	public void start() {
		mediaPlayer.start();
		isPlaying = true;
		if (listener != null)
			listener.onStarted();
	}

	public void startTo(int seekDuration) {
		mediaPlayer.seekTo(seekDuration * 1000);
		start();
	}

	public void pause() {
		mediaPlayer.pause();
		isPlaying = false;
		if (listener != null)
			listener.onPaused();
	}

	public void resume() {
		mediaPlayer.start();
		isPlaying = true;
		if (listener != null)
			listener.onResumed();
	}

	public void seekTo(int seekDuration) {
		mediaPlayer.seekTo(seekDuration * 1000);
	}

	public void stop() {
		mediaPlayer.stop();
		isPlaying = false;
		if (listener != null)
			listener.onStopped();
	}

	public long getDuration() {
		return mediaPlayer.getDuration();
	}

	public long getPlayingDuration() {
		return mediaPlayer.getCurrentPosition();
	}

	public long getCurDuration() {
		return getPlayingDuration();
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void release() {
		isPlaying = false;
		mediaPlayer.release();
	}

	public boolean setDataSource(IVideo video) {
		this.video = video;
		return true;
	}

	public int getVideoWidth() {
		return mediaPlayer.getVideoWidth();
	}

	public int getVideoHeight() {
		return mediaPlayer.getVideoHeight();
	}

	public void setDisplay(SurfaceView surfaceView) {
		mediaPlayer.setDisplay(surfaceView == null ? null : surfaceView.getHolder());
	}

	public void reset() {
		mediaPlayer.reset();
	}

	public void prepareAsync() {
		try {
			mediaPlayer.setDataSource(video.getPath());
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null)
				listener.onError(0);
		}
	}

	public Bitmap snap(String filePath, int ms) throws UnsupportedOperationException {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			return retriever.getFrameAtTime(ms * 1000L);
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}

	public void Enable3d(boolean s3d) {
	}

	public boolean S3DSupported() {
		return false;
	}

	public void SetS3dMode(boolean s3d) {
	}

	public Bitmap CaptureCurImage() {
		return video == null ? null : snap(video.getPath(), mediaPlayer.getCurrentPosition());
	}
}
