/*
 * Coordinates the surface with PlayerCore through two static fields: current, the only renderer
 * allowed to act, and liveHolder, the holder whose surface exists. prepare() claims current and
 * posts an open; the posted task and surfaceCreated both open, guarded by opened, so the video
 * opens once whichever runs first. surfaceChanged re-attaches the display and signals the
 * listener; surfaceDestroyed detaches or releases depending on suspended.
 */
package com.um.yobo.player;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.um.yobo.player.data.VideoInfo;

/**
 * Ties the video surface to PlayerCore: the video is opened once the surface exists, and the
 * surface is sized for the screen mode. A surface that goes away releases the player, unless the
 * renderer is suspended (the activity is in the background), when only the display is detached.
 */
public class VideoRenderer implements SurfaceHolder.Callback {

	/** Screen modes, as VideoActivity counts them. */
	static final int MODE_FULL = 0;
	static final int MODE_FIT = 1;
	static final int MODE_ORIGINAL = 2;

	// the renderer in use; a replaced one ignores its surface
	private static VideoRenderer current;
	// the holder whose surface exists now
	private static SurfaceHolder liveHolder;

	private final SurfaceView surfaceView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private DeviceListener listener;
	private VideoInfo videoInfo;
	private boolean opened;
	private boolean suspended;

	private final Runnable openTask = new Runnable() {
		@Override
		public void run() {
			// a surface being rebuilt opens the video in surfaceCreated instead
			if (current == VideoRenderer.this && !opened && liveHolder == surfaceView.getHolder()) {
				open();
			}
		}
	};

	public VideoRenderer(SurfaceView surfaceView) {
		this.surfaceView = surfaceView;
	}

	public void setListener(DeviceListener listener) {
		this.listener = listener;
	}

	/**
	 * Takes over the surface from the previous renderer and opens the video once the surface is
	 * there.
	 */
	public void prepare(int screenW, int screenH, VideoInfo info) {
		SurfaceHolder holder = surfaceView.getHolder();
		if (current != null && current != this) {
			// The old renderer's pending open and surface callbacks are removed so it cannot open
			// or release the shared player after this one takes over.
			current.handler.removeCallbacks(current.openTask);
			current.surfaceView.getHolder().removeCallback(current);
		}
		current = this;
		videoInfo = info;
		opened = false;
		holder.addCallback(this);
		// Posting covers a surface that already exists, for which surfaceCreated does not come
		// again after addCallback.
		handler.post(openTask);
	}

	/** Plays another video on the same surface. */
	public void setVideoInfo(VideoInfo info) {
		videoInfo = info;
		opened = false;
		handler.removeCallbacks(openTask);
		handler.post(openTask);
	}

	public void setSuspended(boolean suspended) {
		this.suspended = suspended;
	}

	private void open() {
		if (videoInfo == null) {
			return;
		}
		// Set before opening so the posted task and surfaceCreated do not both open.
		opened = true;
		PlayerCore.getInstance().open(videoInfo, surfaceView);
	}

	/**
	 * Sizes the surface for the mode: 0 fills the screen, 1 fits the video into it keeping its
	 * shape, 2 shows it at its own size, fitted only when larger than the screen.
	 */
	public void updateLayout(int videoW, int videoH, int screenW, int screenH, int mode) {
		if (videoW <= 0 || videoH <= 0) {
			return;
		}
		// The buffer takes the video's own size, and the view's layout size below then scales it.
		surfaceView.getHolder().setFixedSize(videoW, videoH);
		int width = screenW;
		int height = screenH;
		if (mode == MODE_FIT || (mode == MODE_ORIGINAL && (videoW > screenW || videoH > screenH))) {
			// the side that meets the screen first sets the scale
			if (videoW * screenH > screenW * videoH) {
				height = screenW * videoH / videoW;
			} else {
				width = screenH * videoW / videoH;
			}
		} else if (mode == MODE_ORIGINAL) {
			width = videoW;
			height = videoH;
		}
		ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
		if (lp != null) {
			lp.width = width;
			lp.height = height;
			surfaceView.setLayoutParams(lp);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		liveHolder = holder;
		if (current != this) {
			return;
		}
		handler.removeCallbacks(openTask);
		// Coming back from the background with an open video only re-attaches the display, so
		// playback goes on; otherwise the video is opened fresh.
		if (suspended && opened) {
			PlayerCore.getInstance().setDisplay(surfaceView);
		} else {
			open();
		}
		suspended = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (current != this) {
			return;
		}
		PlayerCore.getInstance().setDisplay(surfaceView);
		if (listener != null) {
			listener.onScreenshotRequested();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (liveHolder == holder) {
			liveHolder = null;
		}
		if (current != this) {
			return;
		}
		if (suspended) {
			PlayerCore.getInstance().setDisplay(null);
		} else {
			// Without suspension a lost surface ends playback, and opened is cleared so the next
			// surface reopens the video.
			PlayerCore.getInstance().release();
			opened = false;
		}
	}
}
