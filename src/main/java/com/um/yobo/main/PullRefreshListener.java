/*
 * A pull reloads the current dataPath, and LoadListenerImpl stops the refresh indicator when the
 * load ends; load-more does nothing.
 */
package com.um.yobo.main;

import com.um.player.phone.pulltorefresh.IPullToRefresh;

/**
 * Pulling VideoFileActivity's list down reloads the folder.
 */
class PullRefreshListener implements IPullToRefresh.OnRefreshListener {

	private final VideoFileActivity activity;

	PullRefreshListener(VideoFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.startLoading(activity.dataPath);
	}

	@Override
	public void onLoadMore() {
	}
}
