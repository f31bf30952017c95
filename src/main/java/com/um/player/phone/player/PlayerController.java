/*
 * Single shared facade over the current IPlayer. setDataSource chooses the engine from the URL
 * scheme, the file extension, the decoder mode and a file signature check, then hands the stored
 * listener to the new engine. The other methods forward to that engine and return 0, false or null
 * while no engine exists. A normal start runs setDataSource, prepareEngine, setDisplay and then
 * prepareAsync, in that order. The listener reaches an engine only when setDataSource runs, so
 * setPlayListener must be called before it.
 */
package com.um.player.phone.player;

import android.graphics.Bitmap;
import android.view.SurfaceView;

import com.um.player.phone.data.IVideo;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

public class PlayerController {
	private static PlayerController controller = null;
	private IPlayer player = null;
	private IPlayListener listener;


	private PlayerController() {

	}

	/**
	 * Lazily creates the one instance. The method is synchronized, so concurrent first calls still
	 * share one controller.
	 */
	public static synchronized PlayerController getDefault() {
		if (controller == null) {
			controller = new PlayerController();
		}
		return controller;
	}

	public void setPlayListener(IPlayListener listener) {
		this.listener = listener;
	}

	public IPlayListener getPlayListener() {
		return this.listener;
	}

	/**
	 * 私有视频文件
	 * 该类视频需要用播放引擎播放
	 * */
	boolean bisEncVideoFile = false;
	/**
	 * Returns true only when the file exists, is at least 12 bytes long (4 skipped plus 8
	 * compared), and its 8 bytes after the first 4 equal the expected signature. A short read or
	 * any exception gives false. Every call also overwrites bisEncVideoFile, including the calls
	 * made by isSdkPlayer and isHardwarePlayer.
	 */
	boolean isEncVideoFile(String strFileName) {
		FileInputStream inStream = null;
		boolean bResult = false;
		try {
			File desFile;
			try {
				desFile = new File(strFileName);
				boolean bExist = desFile.exists();
				long nFileLen = desFile.length();
				if (bExist && (nFileLen >= 12)) {
					inStream = new FileInputStream(desFile);
					// 跳过前4字节后读取标识 "ftypumv "
					byte[] expected = {0x66, 0x74, 0x79, 0x70, 0x75, 0x6d, 0x76, 0x20};
					byte[] buffer = new byte[8];
					inStream.skip(4);
					int nreadlen = inStream.read(buffer);
					if (8 != nreadlen) {
					} else {
						bResult = Arrays.equals(expected, buffer);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} finally {
			try {
				if (inStream != null)
					inStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		bisEncVideoFile = bResult;
		return bResult;
	}
	
	public boolean setDataSource( IVideo video ) {
		String path = video.getPath();
		// Lowercasing makes the scheme and extension checks case-insensitive. The signature check
		// still opens the file through the original path.
		path = path.toLowerCase();
		if (path.startsWith("http://") || path.startsWith("rtsp://")) {
			player = new HlsPlayer();
		} else {
			DecoderMode curMode = DecoderMode.getCurMode();
			if (curMode == DecoderMode.AUTO) {
				// In AUTO mode, a .mp4 without the signature or any .3gp goes to SdkPlayer. A .mp4
				// with the signature, and every other extension, goes to UmPlayer(true).
				if ((path.endsWith(".mp4") && !isEncVideoFile(video.getPath())) || path.endsWith(".3gp")) {
					player = new SdkPlayer();
				} else {
					player = new UmPlayer( true );
				}
			} else if (curMode == DecoderMode.HA) {
				player = new UmPlayer( true );
			} else {
				player = new UmPlayer( false );
			}
		}
		// The new engine receives the listener that is current at this moment. A later
		// setPlayListener does not reach it.
		player.setPlayerListener(listener);
		return player.setDataSource(video);
	}
	/**
	 * Gives the same answer setDataSource would give when choosing SdkPlayer, without creating a
	 * player. It returns false for a null video and for http or rtsp streams.
	 */
	public boolean isSdkPlayer( IVideo video ){
		boolean bIsSdkPlayer = false;
		if (video == null) {
			return false;
		}
		String path = video.getPath();
		path = path.toLowerCase();
		if ( !path.startsWith("http://") && !path.startsWith("rtsp://") ) {
			DecoderMode curMode = DecoderMode.getCurMode();
			if (curMode == DecoderMode.AUTO) {
				if ((path.endsWith(".mp4") && !isEncVideoFile(video.getPath())) || path.endsWith(".3gp")) {
					bIsSdkPlayer = true;
				}
			} else if (curMode == DecoderMode.HA) {
				bIsSdkPlayer = false;
			} else {
				bIsSdkPlayer = false;
			}
		}
		return bIsSdkPlayer;
		
	}
	/**
	 * http and rtsp streams (HlsPlayer) give false. Otherwise HA gives true, and modes other than
	 * AUTO and HA give false. The path here is not lowercased.
	 */
	public boolean isHardwarePlayer( IVideo video ) {
		boolean isHardwarePlayer = false;
		if (video == null) {
			return isHardwarePlayer;
		}
		String path = video.getPath();
		if (path.startsWith("http://") || path.startsWith("rtsp://")) {
			return false;
		}
		DecoderMode curMode = DecoderMode.getCurMode();
		if (curMode == DecoderMode.AUTO) {
			if ((path.endsWith(".mp4") && !isEncVideoFile(video.getPath())) || path.endsWith(".3gp")) {
				isHardwarePlayer = false;
			}else{
				isHardwarePlayer = true;
			}
		} else if (curMode == DecoderMode.HA) {
			isHardwarePlayer = true;
		} else {
			isHardwarePlayer = false;
		}
		return isHardwarePlayer;
	}
	public void prepareEngine() {
		if( player != null )
			player.initPlayerListeners();
	}
	
	public void setDisplay(SurfaceView surfaceView) {
		try {
			if (player != null) {
				player.setDisplay(surfaceView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Releases the engine but keeps the reference, so the forwarding methods still reach the
	 * released engine.
	 */
	public void reset() {
		if (player != null) {
			player.release();
		}
		bisEncVideoFile = false;
	}

	public void prepareAsync() {
		if (player != null)
			player.prepareAsync();
	}

	public void start() {
		if (player != null)
			player.start();
	}

	public void startTo(int seekDuration) {
		if (player != null)
			player.startTo(seekDuration);
	}

	public void pause() {
		if (player != null)
			player.pause();
	}

	public void resume() {
		if (player != null)
			player.resume();
	}

	public void seekTo(int seekDuration) {
		if (player != null)
			player.seekTo(seekDuration);
	}
	
	public void stop() {
		if (player != null)
			player.stop();
	}

	public boolean isPlaying() {
		return player == null ? false : player.isPlaying();
	}

	public long getDuration() {
		long nduration = 0;
		if (player != null)
			nduration = player.getDuration();
		return nduration;
	}

	public long getPlayingDuration() {
		long nplayingduration = 0;
		if (player != null)
			nplayingduration = player.getPlayingDuration();
		return nplayingduration;
	}
	
	public long getCurDuration() {
		long nplayingduration = 0;
		if (player != null)
			nplayingduration = player.getCurDuration();
		return nplayingduration;
	}

	/**
	 * Unlike reset, this clears bisEncVideoFile only when an engine exists.
	 */
	public void release() {
		if (player != null) {
			player.release();
			bisEncVideoFile = false;
		}
	}

	public int getVideoWidth() {
		int nwidth = 0;
		if (player != null)
			nwidth = player.getVideoWidth();
		return nwidth;
	}

	public int getVideoHeight() {
		int nheight = 0;
		if (player != null)
			nheight = player.getVideoHeight();
		return nheight;
	}

	public void Enable3d(boolean s3d) {
		if (player != null)
			player.Enable3d(s3d);
	}
	
	public boolean S3DSupported() {
		return player != null ? player.S3DSupported() : false;
	}
	
	public void SetS3dMode(boolean s3d) {
		if (player != null)
			player.SetS3dMode(s3d);
	}
	
	public Bitmap CaptureCurImage() {
		Bitmap bitmap = null;
		if (player != null)
			bitmap = player.CaptureCurImage();
		return bitmap;
	}
	
}
