/*
 * Builds an ACTION_SEND chooser for one file. An image is first inserted into the media store to
 * get a content URI. Any other type, or a failed insert, falls back to a file URI.
 */
package com.um.yobo.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Shares a file through the apps that accept its type. A picture goes through the media store,
 * so the receiving app is handed a content address it may read.
 */
public class ShareHelper {

	private final Activity activity;

	public ShareHelper(Activity activity) {
		this.activity = activity;
	}

	public void share(String path, String mime) {
		Uri uri = null;
		if (mime != null && mime.startsWith("image/")) {
			try {
				// insertImage returns the new entry's content URI as a string, or null when it
				// cannot store it.
				String stored = MediaStore.Images.Media.insertImage(activity.getContentResolver(), path,
						new File(path).getName(), null);
				if (stored != null) {
					uri = Uri.parse(stored);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (uri == null) {
			uri = Uri.fromFile(new File(path));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(mime);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		// The read grant lets the chosen app open the URI it is handed.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(Intent.createChooser(intent, null));
	}
}
