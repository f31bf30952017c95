package com.um.yobo.dialog;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.URLUtil;

import com.um.yobo.main.BrowseActivity;

import java.io.File;

/**
 * Saves a file that a web page offers for download: pick() asks for the folder in BrowseActivity's
 * select mode (request code 0), and the folder coming back through the activity's
 * onActivityResult goes to onPathSelected, which hands the download to the system's
 * DownloadManager with the page's cookies.
 */
public class FilePicker {

	private Activity activity;
	private String url;
	private String userAgent;
	private String contentDisposition;
	private String mimetype;

	public FilePicker(Activity activity) {
		this.activity = activity;
	}

	public void pick(String url, String userAgent, String contentDisposition, String mimetype) {
		this.url = url;
		this.userAgent = userAgent;
		this.contentDisposition = contentDisposition;
		this.mimetype = mimetype;
		BrowseActivity.startForSelect(activity, null, true);
	}

	public void onPathSelected(String path) {
		if (url == null || TextUtils.isEmpty(path))
			return;
		String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(fileName);
		request.setMimeType(mimetype);
		if (!TextUtils.isEmpty(userAgent)) {
			request.addRequestHeader("User-Agent", userAgent);
		}
		String cookie = CookieManager.getInstance().getCookie(url);
		if (!TextUtils.isEmpty(cookie)) {
			request.addRequestHeader("Cookie", cookie);
		}
		request.setDestinationUri(Uri.fromFile(new File(path, fileName)));
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
		url = null;
	}
}
