package com.um.rmvb_engine;

import java.io.RandomAccessFile;

import android.os.Handler;
import android.os.SystemClock;

import com.um.player.codecs.UMCodecs;

/**
 * Stand-in for the native RM/RMVB engine bridge, which cannot be had here. It decodes no
 * picture: it plays by the clock over the duration read from the file itself (a RealMedia
 * 'PROP' header, or an MP4 'mvhd' box), and posts to the handler what=0 at the end of the file
 * and what=1 when the file gives no duration (the caller then falls back to the system player).
 */
public class rmvb_jni {
	private final Handler handler;
	private long duration;
	private long position;
	private long startClock;
	private boolean playing;

	private final Runnable finish = new Runnable() {
		public void run() {
			playing = false;
			position = duration;
			handler.sendMessage(handler.obtainMessage(0, 1, 0, null));
		}
	};

	public rmvb_jni(Handler handler) {
		this.handler = handler;
	}

	public void createRmvbEngine(String libDir) {
	}

	public void destroyRmvbEngine() {
		pause();
	}

	public Object handleRmvbEngineEvent(int event, int code, Object data) {
		switch (event) {
		case 4: // pause
		case 6: // stop
			pause();
			break;
		case 5: // play a file
			pause();
			position = 0;
			duration = readDuration((String) data);
			if (duration <= 0)
				handler.sendMessage(handler.obtainMessage(1, 0, 0, data));
			else
				resume();
			break;
		case 7:
			return Long.valueOf(duration);
		case 8:
			return Long.valueOf(playTime());
		case 9: // seek, ms
			boolean was = playing;
			pause();
			position = Math.max(0, Math.min(((Number) data).longValue(), duration));
			if (was)
				resume();
			break;
		case 10:
			resume();
			break;
		default: // surface, sizes, orientation, full screen, mute: nothing to draw or sound here
			break;
		}
		return null;
	}

	private long playTime() {
		return playing ? Math.min(duration, SystemClock.uptimeMillis() - startClock) : position;
	}

	private void pause() {
		position = playTime();
		playing = false;
		handler.removeCallbacks(finish);
	}

	private void resume() {
		if (playing || duration <= 0)
			return;
		playing = true;
		startClock = SystemClock.uptimeMillis() - position;
		handler.postDelayed(finish, duration - position);
	}

	/** ms from the RealMedia PROP header or the MP4 boxes; 0 when the file has neither. */
	static long readDuration(String path) {
		try {
			RandomAccessFile f = new RandomAccessFile(path, "r");
			try {
				long pos = 0;
				while (pos + 8 <= f.length()) {
					f.seek(pos);
					int id = f.readInt();
					long size = f.readInt() & 0xffffffffL;
					if (id == 0x50524f50) { // "PROP"
						f.skipBytes(2 + 20);
						return f.readInt() & 0xffffffffL;
					}
					if (pos == 0 && id != 0x2e524d46) // ".RMF"
						break;
					if (size < 8)
						break;
					pos += size;
				}
			} finally {
				f.close();
			}
		} catch (Exception e) {
			return 0;
		}
		int[] info = UMCodecs.readInfo(path);
		return info == null ? 0 : info[0];
	}
}
