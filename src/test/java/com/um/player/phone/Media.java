/*
 * Builds test media and drives the Robolectric main looper for the host tests. mp4 assembles a
 * file from box: an ftyp box, a moov holding mvhd and a trak with tkhd, then a 4096-byte mdat. The
 * mvhd uses timescale 1000, so its duration field is in milliseconds; tkhd holds the picture size
 * in 16.16 fixed point. main stores the external storage path as auto_search_path before it builds
 * MainUIActivity, so the scan looks there, and settle then gives that scan time to finish.
 */
package com.um.player.phone;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.os.Environment;

import com.um.player.phone.videos.MainUIActivity;

/** Test data: the smallest MP4 files that carry a duration and a picture size; the main screen started on them. */
public class Media {

	/** Lets the app run: the main looper and the background tasks. */
	public static void settle(int seconds) throws Exception {
		// Each round sleeps 50 ms of real time for background threads and advances the looper by
		// 100 ms. So settle(4) runs 40 rounds: about 2 s of real time and 4 s of looper time.
		for (int i = 0; i < seconds * 10; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	/** Lets the app run until the condition holds (at most 20 s of real time). */
	public static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// The condition is checked before each round, and 400 rounds of 50 ms sleep give the 20 s
		// bound. If the condition never holds, the method simply returns without failing.
		for (int i = 0; i < 400 && !condition.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	/** The main screen after its scan of the emulated storage (where a device's card under /mnt is). */
	public static MainUIActivity main() throws Exception {
		// Written before the Activity is built, so its first scan already uses this path.
		RuntimeEnvironment.getApplication().getSharedPreferences("umplayer", 0).edit()
				.putString("auto_search_path", Environment.getExternalStorageDirectory().getPath()).commit();
		MainUIActivity main = Robolectric.buildActivity(MainUIActivity.class).setup().get();
		settle(4);
		return main;
	}

	/**
	 * Box layout: a 4-byte big-endian size that counts the 8-byte header plus the body, then the
	 * type. For example, ftyp with a 4-byte brand and 4 zero bytes has size 16.
	 */
	private static byte[] box(String type, byte[]... parts) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (byte[] p : parts)
			body.write(p);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(8 + body.size());
		// writeBytes writes only the low byte of each char, so the type must be four ASCII
		// characters to keep the header at 8 bytes.
		d.writeBytes(type);
		d.write(body.toByteArray());
		return out.toByteArray();
	}

	/** Writes an MP4 of durationMs milliseconds and w x h pixels to file (folders made). */
	public static File mp4(File file, int durationMs, int w, int h) throws IOException {
		ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
		DataOutputStream m = new DataOutputStream(mvhd);
		// mvhd body: version/flags 0, creation and modification times 0, timescale 1000, then the
		// duration, so 65000 reads as 65 s.
		m.writeInt(0); m.writeInt(0); m.writeInt(0); m.writeInt(1000); m.writeInt(durationMs);
		// Zero padding for the remaining version-0 mvhd fields.
		m.write(new byte[80]);
		ByteArrayOutputStream tkhd = new ByteArrayOutputStream();
		DataOutputStream t = new DataOutputStream(tkhd);
		// tkhd: version/flags, then 72 zero bytes up to width and height, each shifted left 16 for
		// 16.16 fixed point; 320 is written as 0x01400000.
		t.writeInt(0); t.write(new byte[20 + 52]); t.writeInt(w << 16); t.writeInt(h << 16);
		byte[] data = new byte[4096];
		// Missing folders are created; file must have a parent path, since getParentFile is used
		// directly.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// ftyp body: the brand isom and a zero minor version.
		out.write(box("ftyp", "isom".getBytes(), new byte[4]));
		out.write(box("moov", box("mvhd", mvhd.toByteArray()), box("trak", box("tkhd", tkhd.toByteArray()))));
		out.write(box("mdat", data));
		out.close();
		return file;
	}
}
