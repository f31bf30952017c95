/*
 * Caches net pictures as files named from the URL, and optionally as soft-referenced drawables.
 * loadDrawable checks memory, then the file, and otherwise starts a background download and
 * returns null. A later call then finds the finished file. The static loading set is shared by all
 * instances, so at most one download per URL runs at a time.
 */
package com.um.yobo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Pictures from the net, kept as files. loadDrawable gives the kept picture at once; a picture not
 * kept yet is fetched in the background and is there on a later call.
 */
public class ImageLoader {

	/**
	 * URLs being downloaded now. It is guarded by its own monitor because download threads remove
	 * entries.
	 */
	private static final HashSet<String> loading = new HashSet<String>();

	private final Context context;
	private final File cacheDir;
	private final HashMap<String, SoftReference<BitmapDrawable>> memory;

	/**
	 * cacheDir: where the files go, null for the app's cache folder. memoryCache: also keep the
	 * decoded pictures while memory allows.
	 */
	public ImageLoader(Context context, String cacheDir, boolean memoryCache) {
		this.context = context;
		this.cacheDir = cacheDir != null ? new File(cacheDir) : new File(context.getCacheDir(), "images");
		memory = memoryCache ? new HashMap<String, SoftReference<BitmapDrawable>>() : null;
	}

	private File fileOf(String url) {
		// The file name is the URL's hashCode in hex plus its length. For example, a 20-character
		// URL with hashCode 255 maps to "ff_20", so two URLs share a file only if both match.
		return new File(cacheDir, Integer.toHexString(url.hashCode()) + "_" + url.length());
	}

	/** The picture, or null while it is not kept yet. */
	public BitmapDrawable loadDrawable(String url) {
		// The collector may clear a soft reference, so an entry whose referent is gone falls
		// through to the file.
		if (memory != null && memory.get(url) != null && memory.get(url).get() != null) {
			return memory.get(url).get();
		}
		File file = fileOf(url);
		if (file.isFile()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			// A file that does not decode gives null and goes on to be fetched again.
			if (bitmap != null) {
				BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
				if (memory != null) {
					memory.put(url, new SoftReference<BitmapDrawable>(drawable));
				}
				return drawable;
			}
		}
		fetch(url, file);
		return null;
	}

	private void fetch(final String url, final File file) {
		synchronized (loading) {
			// add returns false while the URL is already in flight, so repeated calls start no
			// second thread.
			if (!loading.add(url)) {
				return;
			}
		}
		new Thread(new Runnable() {
			public void run() {
				File part = new File(file.getPath() + ".part");
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					// Any status but 200 writes nothing, and a later loadDrawable call tries
					// again.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						file.getParentFile().mkdirs();
						InputStream in = conn.getInputStream();
						FileOutputStream out = new FileOutputStream(part);
						byte[] buffer = new byte[8192];
						// The loop ends when read returns -1 at the end of the stream.
						for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
							out.write(buffer, 0, n);
						}
						out.close();
						in.close();
						// Only a whole picture takes the name loadDrawable looks for.
						part.renameTo(file);
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					// Only the partial file is removed, so the final name is never left half
					// written.
					part.delete();
				} finally {
					synchronized (loading) {
						// Removing the URL in finally lets later calls retry after a failure.
						loading.remove(url);
					}
				}
			}
		}).start();
	}
}
