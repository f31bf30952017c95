package com.um.mplayer.util;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

/**
 * Loads pictures from their addresses in the background, keeping those loaded.
 */
public class AsyncImgLoader {

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	private final HashMap<String, SoftReference<Drawable>> cache = new HashMap<String, SoftReference<Drawable>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** The picture when it is loaded already; else null, and the callback gets it on the UI thread. */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
		SoftReference<Drawable> ref = cache.get(imageUrl);
		if (ref != null && ref.get() != null)
			return ref.get();
		new Thread() {
			public void run() {
				Drawable drawable = null;
				try {
					InputStream in = new URL(imageUrl).openStream();
					drawable = Drawable.createFromStream(in, imageUrl);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Drawable loaded = drawable;
				handler.post(new Runnable() {
					public void run() {
						if (loaded != null)
							cache.put(imageUrl, new SoftReference<Drawable>(loaded));
						callback.imageLoaded(loaded, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}
}
