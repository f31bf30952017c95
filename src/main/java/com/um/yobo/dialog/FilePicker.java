/*
 * Holds one pending download between two steps: pick stores the url, disposition and mime type and
 * opens the folder chooser, and onPathSelected later turns them into a queued download. Only one
 * request is kept, so a second pick before a folder comes back replaces the first.
 */
package com.um.yobo.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.um.yobo.YoboApp;
import com.um.yobo.main.BrowseActivity;

/**
 * Saves a file that a web page offers for download: pick() asks for the folder in BrowseActivity's
 * select mode (request code 0), and the folder coming back through the activity's
 * onActivityResult goes to onPathSelected, which hands the download to the app's own download
 * manager, listed in 我的下载.
 */
public class FilePicker {

	private Activity activity;
	private String url;
	private String contentDisposition;
	private String mimetype;

	public FilePicker(Activity activity) {
		this.activity = activity;
	}

	public void pick(String url, String userAgent, String contentDisposition, String mimetype) {
		this.url = url;
		this.contentDisposition = contentDisposition;
		this.mimetype = mimetype;
		BrowseActivity.startForSelect(activity, null, true);
	}

	public void onPathSelected(String path) {
		if (url == null || TextUtils.isEmpty(path))
			return;
		String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
		YoboApp.getInstance().getDownloadManager().enqueue(url, fileName, path);
		// Cleared so that a repeated or late result for the same request queues nothing more.
		url = null;
	}
}
