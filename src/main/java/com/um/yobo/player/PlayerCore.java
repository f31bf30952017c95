/*
 * Holds one process-wide player that wraps either a MediaPlayer or a UMCodecs decoder, never both,
 * chosen per video by the current DecoderMode and the path. open() closes the previous decoder,
 * creates the new one and prepares it asynchronously; its callbacks then set ready and forward
 * events to the owner. Every callback compares its captured decoder with the live field, so events
 * from a released decoder are dropped. Playback calls do nothing until ready is set, and a
 * main-looper task reports the position every 500 ms while playing.
 */
package com.um.yobo.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.um.player.codecs.UMCodecs;
import com.um.player.phone.player.OnMediaCallbackInterface;
import com.um.yobo.player.data.StringUtils;
import com.um.yobo.player.data.VideoInfo;

/**
 * The one player of the app. It plays a video through the system MediaPlayer ("smart" decoding)
 * or through the UM decoder, hardware or software, as DecoderMode and the file choose, and tells
 * its owner (the shown VideoActivity) through PlayerListener. Positions are in milliseconds.
 */
public class PlayerCore {

	// the UM decoder's own messages (see the main version's UmPlayer)
	private static final int MEDIA_PLAYER_HARDWAREACC_ERROR = 0x4009;
	private static final int MEDIA_PLAYER_BUFFINGFINISH = 0x4022;

	private static final int PROGRESS_INTERVAL = 500;

	/**
	 * Created lazily by getInstance and kept for the process, so the state here outlives any one
	 * activity.
	 */
	private static PlayerCore instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private VideoActivity owner;
	private MediaPlayer system;
	private UMCodecs codecs;
	private VideoInfo video;
	/**
	 * Set by onPrepared and cleared by close, failed and a hardware error; start, seekTo, pause,
	 * resume and the getters return early while it is false.
	 */
	private boolean ready;
	private boolean playing;
	/**
	 * True between the system player's buffering-start and buffering-end infos; together with
	 * ready it decides whether buffer percentages reach the owner.
	 */
	private boolean buffering;
	private int bufferPercent;

	private final Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			// The task re-posts itself only while ready and playing, so pausing or failing also
			// ends the chain through this check.
			if (ready && playing) {
				if (owner != null) {
					owner.onProgressUpdate((int) getPosition());
				}
				handler.postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	private PlayerCore() {
	}

	public static synchronized PlayerCore getInstance() {
		if (instance == null) {
			instance = new PlayerCore();
		}
		return instance;
	}

	public void setOwner(VideoActivity owner) {
		this.owner = owner;
	}

	public VideoActivity getOwner() {
		return owner;
	}

	private static boolean isSystemFormat(String path) {
		// Only the extension decides; e.g. "Clip.MP4" counts, while a local ".mkv" goes to the UM
		// decoder in AUTO mode.
		String lower = path.toLowerCase();
		return lower.endsWith(".mp4") || lower.endsWith(".3gp");
	}

	/**
	 * Smart decoding: the system player, in AUTO mode for streams and mp4/3gp files.
	 */
	public boolean isSmartDecode(VideoInfo info) {
		if (info == null || info.getPath() == null) {
			return false;
		}
		String path = info.getPath();
		// Outside AUTO this is false for every path.
		return DecoderMode.getCurMode() == DecoderMode.AUTO
				&& (StringUtils.isNetworkPath(path) || isSystemFormat(path));
	}

	/**
	 * Hardware decoding: the UM decoder in HA mode, or in AUTO mode for what the system player
	 * does not take.
	 */
	public boolean isHardwareDecode(VideoInfo info) {
		if (info == null || info.getPath() == null) {
			return false;
		}
		DecoderMode mode = DecoderMode.getCurMode();
		// In AUTO this is the exact complement of isSmartDecode; any mode other than HA or AUTO
		// yields false, which open() passes on as software decoding.
		return mode == DecoderMode.HA || (mode == DecoderMode.AUTO && !isSmartDecode(info));
	}

	/**
	 * Opens the video on the surface; the owner hears onPrepared (or an error) later.
	 */
	void open(VideoInfo info, SurfaceView view) {
		// Closing first releases any previous decoder and clears the flags, so the old decoder's
		// late callbacks fail their identity checks.
		close();
		video = info;
		if (isSmartDecode(info)) {
			openSystem(info.getPath(), view);
		} else {
			openCodecs(info.getPath(), view, isHardwareDecode(info));
		}
	}

	private void openSystem(String path, SurfaceView view) {
		final MediaPlayer mp = new MediaPlayer();
		// Stored before the listeners are set so they can compare against it; close() sets system
		// to null, after which these callbacks ignore everything.
		system = mp;
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer player) {
				if (mp == system) {
					ready = true;
					buffering = false;
					if (owner != null) {
						owner.onPrepared();
						// For network paths the owner also hears onBufferEnd, closing the loading
						// phase in which buffering updates were forwarded while ready was false.
						if (StringUtils.isNetworkPath(video.getPath())) {
							owner.onBufferEnd();
						}
					}
				}
			}
		});
		mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
				if (mp == system && owner != null) {
					owner.onVideoSizeChanged();
				}
			}
		});
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				if (mp == system) {
					finished();
				}
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer player, int what, int extra) {
				if (mp == system) {
					failed(extra);
				}
				// Returning true marks the error handled, so MediaPlayer does not also call
				// onCompletion.
				return true;
			}
		});
		mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer player, int percent) {
				if (mp == system) {
					bufferPercent = percent;
					// only shown while the stream loads or stalls
					if ((!ready || buffering) && owner != null) {
						owner.onBufferProgress(percent);
					}
				}
			}
		});
		mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer player, int what, int extra) {
				if (mp != system || owner == null) {
					return false;
				}
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					buffering = true;
					owner.onBufferStart((int) getPosition());
				} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					buffering = false;
					owner.onBufferEnd();
				}
				return false;
			}
		});
		try {
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.setDataSource(path);
			if (view != null) {
				mp.setDisplay(view.getHolder());
			}
			mp.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// told after this call returns, as the decoder's own errors are
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (mp == system) {
						failed(0);
					}
				}
			});
		}
	}

	private void openCodecs(String path, SurfaceView view, final boolean hardware) {
		final UMCodecs decoder = UMCodecs.getInstance(owner, true, hardware, false, -1, -1);
		codecs = decoder;
		decoder.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer player) {
				if (decoder == codecs) {
					ready = true;
					if (owner != null) {
						owner.onPrepared();
					}
				}
			}
		});
		decoder.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
				if (decoder == codecs && owner != null) {
					owner.onVideoSizeChanged();
				}
			}
		});
		decoder.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				if (decoder == codecs) {
					finished();
				}
			}
		});
		decoder.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer player, int what, int extra) {
				if (decoder == codecs) {
					failed(extra);
				}
				return true;
			}
		});
		decoder.setOnPausedListener(new OnMediaCallbackInterface() {
			@Override
			public boolean OnMediaCallBack(MediaPlayer player, int msgid, int result) {
				if (decoder != codecs || owner == null) {
					return false;
				}
				// Only a hardware-mode decoder reacts to this; ready drops and progress stops
				// before the owner hears it, so no position updates or playback calls reach this
				// decoder while the owner responds.
				if (msgid == MEDIA_PLAYER_HARDWAREACC_ERROR && hardware) {
					ready = false;
					stopProgress();
					owner.onHardwareError();
				} else if (msgid == MEDIA_PLAYER_BUFFINGFINISH) {
					owner.onBufferEnd();
				}
				return true;
			}
		});
		decoder.setDisplay(view);
		decoder.setDataSource(path);
		decoder.prepareAsync();
	}

	/**
	 * Keeps ready true, so after completion the position, duration and seeking still work; only
	 * playing and the progress task end.
	 */
	private void finished() {
		playing = false;
		stopProgress();
		if (owner != null) {
			owner.onPlayerFinished();
		}
	}

	/**
	 * Unlike finished(), clears ready, so later start or seek calls do nothing until a new open()
	 * prepares.
	 */
	private void failed(int extra) {
		ready = false;
		playing = false;
		stopProgress();
		if (owner != null) {
			owner.onPlayError(extra);
		}
	}

	/** Gives the open video another surface, or none (null). */
	void setDisplay(SurfaceView view) {
		try {
			if (system != null) {
				// The system player takes the surface's holder and the UM decoder the view itself;
				// exceptions are logged and swallowed.
				system.setDisplay(view == null ? null : view.getHolder());
			} else if (codecs != null) {
				codecs.setDisplay(view);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The share of a stream held, in percent; 0 for files. */
	int getBufferPercent() {
		return system == null ? 0 : bufferPercent;
	}

	private void startProgress() {
		// Removing first stops a second loop from starting when start or resume is called while
		// already playing.
		handler.removeCallbacks(progressTask);
		handler.post(progressTask);
	}

	private void stopProgress() {
		handler.removeCallbacks(progressTask);
	}

	/** Drops the open decoder; callbacks of a dropped decoder are ignored. */
	private void close() {
		stopProgress();
		ready = false;
		playing = false;
		buffering = false;
		bufferPercent = 0;
		if (system != null) {
			// The field is cleared before release so any callback raised during release already
			// fails the mp == system check.
			MediaPlayer mp = system;
			system = null;
			try {
				mp.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (codecs != null) {
			UMCodecs decoder = codecs;
			codecs = null;
			decoder.setDisplay(null);
			decoder.release();
		}
	}

	/** Drops the open video before another is opened. */
	public void reset() {
		close();
	}

	public void release() {
		// Checked before close() nulls the fields, so onStop2 is only sent when a decoder was
		// actually open.
		boolean open = system != null || codecs != null;
		close();
		video = null;
		if (open && owner != null) {
			owner.onStop2();
		}
	}

	public void start() {
		// A start before onPrepared is lost, not deferred.
		if (!ready) {
			return;
		}
		if (system != null) {
			system.start();
		} else {
			// With ready set and no system player a codecs decoder is open, since close() clears
			// ready together with both fields.
			codecs.start();
		}
		playing = true;
		startProgress();
	}

	public void startAt(int position) {
		seekTo(position);
		start();
	}

	public void seekTo(int position) {
		if (!ready) {
			return;
		}
		if (system != null) {
			system.seekTo(position);
		} else {
			codecs.seekTo(position);
		}
		if (owner != null) {
			// The owner gets the target position at once instead of waiting for the next 500 ms
			// tick.
			owner.onProgressUpdate(position);
		}
	}

	public void pause() {
		if (!ready) {
			return;
		}
		if (system != null) {
			system.pause();
		} else {
			codecs.pause();
		}
		playing = false;
		stopProgress();
		if (owner != null) {
			owner.onPlayerPaused();
		}
	}

	public void resume() {
		if (!ready) {
			return;
		}
		if (system != null) {
			system.start();
		} else {
			codecs.start();
		}
		playing = true;
		startProgress();
		if (owner != null) {
			owner.onPlayerResumed();
		}
	}

	public boolean isReady() {
		return ready;
	}

	public int getVideoWidth() {
		if (system != null) {
			return system.getVideoWidth();
		}
		return codecs == null ? 0 : codecs.getVideoWidth();
	}

	public int getVideoHeight() {
		if (system != null) {
			return system.getVideoHeight();
		}
		return codecs == null ? 0 : codecs.getVideoHeight();
	}

	public long getPosition() {
		if (!ready) {
			return 0;
		}
		return system != null ? system.getCurrentPosition() : codecs.getCurrentPosition();
	}

	public long getDuration() {
		if (!ready) {
			return 0;
		}
		return system != null ? system.getDuration() : codecs.getDuration();
	}

	/**
	 * The frame shown now, or null. The UM decoder gives it itself; for the system player the
	 * frame is read from a local file at the play position.
	 */
	public Bitmap captureFrame() {
		if (!ready) {
			return null;
		}
		if (codecs != null) {
			byte[] data = codecs.CaptureCurImage();
			if (data != null && data.length > 0) {
				return BitmapFactory.decodeByteArray(data, 0, data.length);
			}
			return null;
		}
		// Network paths and a missing video give null, since the retriever is given the path
		// directly.
		if (video == null || StringUtils.isNetworkPath(video.getPath())) {
			return null;
		}
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(video.getPath());
			// getFrameAtTime takes microseconds, so the millisecond position is multiplied by
			// 1000; e.g. 12345 ms becomes 12345000.
			return retriever.getFrameAtTime(getPosition() * 1000L);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Release errors are ignored so the frame or null from the try block is still
			// returned.
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}
}
