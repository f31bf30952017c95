/*
 * Page callbacks from TiebaFragment. Each page start clears playItem and hides the favorite
 * button, so neither refers to the previous page. Only the first finished page seen by this
 * listener calls showLoginIfNeeded. Downloads go to the activity's file picker with all their
 * details.
 */
package com.um.yobo.main;

import android.view.View;

import com.um.yobo.main.fragment.TiebaFragment;

/**
 * Page events of WebViewActivity's fragment: a new page drops the video found on the last one,
 * the first finished page prompts for login (tieba mode), and a download asks where to save it.
 */
class TiebaLoadListener implements TiebaFragment.LoadListener {

	private WebViewActivity activity;
	/**
	 * Set once per listener, so later page loads never prompt again.
	 */
	private boolean loginPrompted;

	TiebaLoadListener(WebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageStarted(String url) {
		activity.playItem = null;
		activity.favoriteView.setVisibility(View.GONE);
	}

	@Override
	public void onPageFinished(String url) {
		if (!loginPrompted) {
			loginPrompted = true;
			activity.showLoginIfNeeded();
		}
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition,
			String mimetype) {
		activity.filePicker.pick(url, userAgent, contentDisposition, mimetype);
	}
}
