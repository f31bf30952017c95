/*
 * Instances keep time on the main looper: prepareAsync reads the file's boxes and then posts the
 * size and prepared callbacks, or the error callback when no duration is found; start schedules
 * completion for the time left; pause, seekTo and reset fold the running clock back into position.
 * The info handles live in their own static table.
 */
package com.um.player.codecs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.um.player.phone.player.OnMediaCallbackInterface;
import com.um.util.V5DecodeManage;

/**
 * Stand-in for the native decoder library, which cannot be had here. It decodes no picture: it
 * plays by the clock over the duration read from the file itself (the MP4 'mvhd' and 'tkhd'
 * boxes), reports the file's own video size, and asks the host's MediaMetadataRetriever for a
 * frame when a snapshot is wanted. The library counts as loaded when its file or the downloaded
 * plugin is in the app folder.
 */
public class UMCodecs {
	private static boolean loaded;
	private static final HashMap<Integer, int[]> infos = new HashMap<Integer, int[]>();
	private static final HashMap<Integer, String> infoPaths = new HashMap<Integer, String>();
	private static int nextInfo = 1;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MediaPlayer.OnPreparedListener preparedListener;
	private MediaPlayer.OnVideoSizeChangedListener sizeListener;
	private MediaPlayer.OnCompletionListener completionListener;
	private MediaPlayer.OnSeekCompleteListener seekListener;
	private MediaPlayer.OnErrorListener errorListener;
	private String path;
	private int[] info;
	private boolean playing;
	private long startClock;
	private int position;
	private boolean s3d;

	public static UMCodecs getInstance(boolean forPlay, boolean hardware) {
		return new UMCodecs();
	}

	public static UMCodecs getInstance(Context context, boolean forPlay, boolean hardware, boolean s3d, int w, int h) {
		return new UMCodecs();
	}

	public static void LoadLibrary() {
		String dir = V5DecodeManage.getinstance().getAppPath();
		loaded = new File(dir, "lib/libSXDecoder.so").exists()
				|| new File(dir, V5DecodeManage.getinstance().getV5DecodeFielName()).exists();
	}

	public static boolean getLoadLibFlag() {
		return loaded;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) { preparedListener = l; }
	public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener l) { sizeListener = l; }
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) { completionListener = l; }
	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) { seekListener = l; }
	public void setOnErrorListener(MediaPlayer.OnErrorListener l) { errorListener = l; }
	public void setOnPausedListener(OnMediaCallbackInterface l) { }
	public void setDisplay(SurfaceView view) { }

	public void setDataSource(String path) {
		this.path = path;
	}

	public void prepareAsync() {
		info = readInfo(path);
		handler.post(new Runnable() {
			public void run() {
				if (info == null) {
					if (errorListener != null)
						errorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
					return;
				}
				if (sizeListener != null)
					sizeListener.onVideoSizeChanged(null, info[1], info[2]);
				if (preparedListener != null)
					preparedListener.onPrepared(null);
			}
		});
	}

	private final Runnable finish = new Runnable() {
		public void run() {
			position = getDuration();
			playing = false;
			if (completionListener != null)
				completionListener.onCompletion(null);
		}
	};

	public void start() {
		if (info == null || playing)
			return;
		playing = true;
		startClock = SystemClock.uptimeMillis() - position;
		handler.postDelayed(finish, Math.max(0, getDuration() - position));
	}

	public void pause() {
		position = getCurrentPosition();
		playing = false;
		handler.removeCallbacks(finish);
	}

	public void stop() {
		pause();
	}

	public void seekTo(int ms) {
		boolean was = playing;
		pause();
		position = Math.max(0, Math.min(ms, getDuration()));
		if (was)
			start();
		handler.post(new Runnable() {
			public void run() {
				if (seekListener != null)
					seekListener.onSeekComplete(null);
			}
		});
	}

	public int getCurrentPosition() {
		if (!playing)
			return position;
		return (int) Math.min(getDuration(), SystemClock.uptimeMillis() - startClock);
	}

	public int getDuration() { return info == null ? 0 : info[0]; }
	public int getVideoWidth() { return info == null ? 0 : info[1]; }
	public int getVideoHeight() { return info == null ? 0 : info[2]; }

	public void reset() {
		pause();
		info = null;
		position = 0;
	}

	public void release() {
		reset();
	}

	public void EnableS3D(boolean enable) { s3d = enable; }
	public boolean S3DSupported() { return false; }
	public void SetS3dMode(boolean enable) { s3d = enable; }

	public byte[] CaptureCurImage() {
		return frame(path, getCurrentPosition());
	}

	public int infoCreate(String path) {
		int[] i = readInfo(path);
		if (i == null)
			return -1;
		int handle = nextInfo++;
		infos.put(handle, i);
		infoPaths.put(handle, path);
		return handle;
	}

	public int infoDuration(int handle) { return infos.containsKey(handle) ? infos.get(handle)[0] : 0; }
	public int infoWidth(int handle) { return infos.containsKey(handle) ? infos.get(handle)[1] : 0; }
	public int infoHeight(int handle) { return infos.containsKey(handle) ? infos.get(handle)[2] : 0; }

	/** pos in ms; -1 takes a frame a tenth of the way in. */
	public byte[] infoSnapshot(int handle, int pos) {
		if (!infos.containsKey(handle))
			return null;
		return frame(infoPaths.get(handle), pos < 0 ? infoDuration(handle) / 10 : pos);
	}

	public void infoRelease(int handle) {
		infos.remove(handle);
		infoPaths.remove(handle);
	}

	private static byte[] frame(String path, int ms) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			Bitmap bmp = retriever.getFrameAtTime(ms * 1000L);
			if (bmp == null)
				return null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}

	/** {duration ms, width, height} from the file's MP4 boxes, or null when it has none. */
	public static int[] readInfo(String path) {
		if (path == null)
			return null;
		try {
			RandomAccessFile f = new RandomAccessFile(path, "r");
			try {
				int[] out = new int[] { -1, 0, 0 };
				walk(f, 0, f.length(), out);
				return out[0] < 0 ? null : out;
			} finally {
				f.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	private static void walk(RandomAccessFile f, long start, long end, int[] out) throws Exception {
		long pos = start;
		while (pos + 8 <= end) {
			f.seek(pos);
			long size = f.readInt() & 0xffffffffL;
			String type = new String(new byte[] { f.readByte(), f.readByte(), f.readByte(), f.readByte() }, "ISO-8859-1");
			long body = pos + 8;
			if (size == 1) {
				size = f.readLong();
				body += 8;
			} else if (size == 0) {
				size = end - pos;
			}
			if (size < 8 || pos + size > end)
				return;
			if (type.equals("moov") || type.equals("trak")) {
				walk(f, body, pos + size, out);
			} else if (type.equals("mvhd")) {
				f.seek(body);
				boolean v1 = f.readByte() == 1;
				f.skipBytes(3 + (v1 ? 16 : 8));
				long scale = f.readInt() & 0xffffffffL;
				long dur = v1 ? f.readLong() : f.readInt() & 0xffffffffL;
				out[0] = scale == 0 ? 0 : (int) (dur * 1000 / scale);
			} else if (type.equals("tkhd")) {
				f.seek(body);
				boolean v1 = f.readByte() == 1;
				f.skipBytes(3 + (v1 ? 32 : 20) + 52);
				int w = f.readInt() >> 16, h = f.readInt() >> 16;
				if (w > 0 && h > 0) {
					out[1] = w;
					out[2] = h;
				}
			}
			pos += size;
		}
	}
}
